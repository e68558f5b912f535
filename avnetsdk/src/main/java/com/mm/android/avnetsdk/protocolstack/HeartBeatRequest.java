/*
 * Builds a 32-byte header that is all zero apart from command 0xA1 in byte 0; send-only.
 */
package com.mm.android.avnetsdk.protocolstack;

// 心跳包, 设备不回复
public class HeartBeatRequest implements IPDU {

	@Override
	public byte[] Serialize() {
		byte[] data = new byte[32];
		data[0] = (byte) 0xa1;
		return data;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		return false;
	}
}
