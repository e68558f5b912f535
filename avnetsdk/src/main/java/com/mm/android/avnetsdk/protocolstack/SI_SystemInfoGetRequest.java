/*
 * Builds the 32-byte 0xA4 query header with the type in byte 8 and the subtype in byte 9, each cut
 * to its low byte.
 */
package com.mm.android.avnetsdk.protocolstack;

// 查询系统信息, 回复0xB4, 第8字节为查询类型
public class SI_SystemInfoGetRequest implements IPDU {

	public int m_nType;
	public int m_nSubType;

	@Override
	public byte[] Serialize() {
		byte[] data = new byte[32];
		data[0] = (byte) 0xa4;
		data[8] = (byte) m_nType;
		data[9] = (byte) m_nSubType;
		return data;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		return false;
	}
}
