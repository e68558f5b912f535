/*
 * Builds the 32-byte 0xC0 header that opens or closes talk with a given encode type; the class is
 * only sent, so Deserialize returns false.
 */
package com.mm.android.avnetsdk.protocolstack;

// 开启/关闭对讲, 回复0xC0
public class AudioTalkRequest implements IPDU {

	public boolean m_bStart = false;
	public int m_nEncodeType = 0;

	@Override
	public byte[] Serialize() {
		byte[] data = new byte[32];
		data[0] = (byte) 0xc0;
		data[8] = (byte) (m_bStart ? 1 : 0);
		data[9] = (byte) m_nEncodeType;
		return data;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		return false;
	}
}
