/*
 * Wraps one chunk of encoded talk audio in a 0x1D packet whose body is that chunk; send-only, so
 * Deserialize returns false.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

// 发给设备的对讲音频, 正文为编码后的音频
public class AudioTalkDataSend implements IPDU {

	public byte[] m_audioBuf = null;
	public int m_nBufLen = 0;
	public int m_nBufOffset = 0;
	public int m_nChannel = 0;
	public int m_nEncodeType = 0;

	@Override
	public byte[] Serialize() {
		// m_nBufLen bytes are copied from m_audioBuf starting at m_nBufOffset, so a 320-byte chunk
		// makes a 352-byte packet and byte 4 carries 320.
		byte[] data = new byte[32 + m_nBufLen];
		data[0] = (byte) 0x1d;
		ExtByte.DWORD(data, 4, m_nBufLen);
		data[8] = (byte) (m_nChannel + 1);
		data[10] = (byte) m_nEncodeType;
		System.arraycopy(m_audioBuf, m_nBufOffset, data, 32, m_nBufLen);
		return data;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		return false;
	}
}
