/*
 * Reads the version reply: every body byte after the 32-byte header becomes text in the platform
 * charset, trimmed; a header alone gives an empty string, and Serialize returns null.
 */
package com.mm.android.avnetsdk.protocolstack;

// 设备版本(类型8), 正文为文本
public class SI_DeviceVersionResponse implements IPDU {

	public String m_strVersion = null;

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		if (serialize == null || serialize.length < 32) {
			return false;
		}
		m_strVersion = new String(serialize, 32, serialize.length - 32).trim();
		return true;
	}
}
