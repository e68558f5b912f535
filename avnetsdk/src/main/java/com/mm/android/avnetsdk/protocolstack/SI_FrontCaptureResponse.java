/*
 * Parses the capture-capability reply; a packet with no body byte, under 33 bytes, is rejected and
 * m_bSupport keeps its previous value.
 */
package com.mm.android.avnetsdk.protocolstack;

// 前端抓图能力(类型32): 正文第0字节非0时支持
public class SI_FrontCaptureResponse implements IPDU {

	public boolean m_bSupport = false;

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		if (serialize == null || serialize.length < 33) {
			return false;
		}
		m_bSupport = serialize[32] != 0;
		return true;
	}
}
