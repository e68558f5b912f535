/*
 * Reads the serial-number reply: every body byte after the 32-byte header becomes text in the
 * platform charset, trimmed; a header alone gives an empty string, and Serialize returns null.
 */
package com.mm.android.avnetsdk.protocolstack;

// 设备序列号(类型7), 正文为文本
public class SI_DeviceIDResponse implements IPDU {

	public String m_strDeviceID = null;

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		if (serialize == null || serialize.length < 32) {
			return false;
		}
		m_strDeviceID = new String(serialize, 32, serialize.length - 32).trim();
		return true;
	}
}
