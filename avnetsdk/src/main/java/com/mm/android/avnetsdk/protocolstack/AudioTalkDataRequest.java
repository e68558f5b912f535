/*
 * Builds a bare 32-byte 0x1D header that starts or stops the device's talk audio on one channel;
 * the class is only sent, so Deserialize always returns false.
 */
package com.mm.android.avnetsdk.protocolstack;

// 开启/关闭设备的对讲音频(0x1D包)发送, 无正文
public class AudioTalkDataRequest implements IPDU {

	public boolean m_bStart = false;
	public int m_nChannelID = 0;
	public int m_nEncodeType = 0;

	@Override
	public byte[] Serialize() {
		byte[] data = new byte[32];
		data[0] = (byte) 0x1d;
		// Channels are 0-based in the field but 1-based on the wire, so channel 0 goes out as 1.
		data[8] = (byte) (m_nChannelID + 1);
		data[9] = (byte) (m_bStart ? 1 : 0);
		data[10] = (byte) m_nEncodeType;
		return data;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		return false;
	}
}
