/*
 * Builds the 32-byte 0xCB header; byte 8 holds the 0-based m_nChannelID plus one, so channel 2
 * goes out as 3.
 */
package com.mm.android.avnetsdk.protocolstack;

// 停止通道上的录像下载, 设备不回复
public class DownloadFileStopRequest implements IPDU {

	public int m_nChannelID = 0;

	@Override
	public byte[] Serialize() {
		byte[] data = new byte[32];
		data[0] = (byte) 0xcb;
		data[8] = (byte) (m_nChannelID + 1);
		return data;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		return false;
	}
}
