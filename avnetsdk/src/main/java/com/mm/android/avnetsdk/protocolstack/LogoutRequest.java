/*
 * Builds the 32-byte 0x0A logout header, with the session id copied into bytes 16 to 19.
 */
package com.mm.android.avnetsdk.protocolstack;

// 注销, 设备不回复
public class LogoutRequest implements IPDU {

	private byte[] m_sessionId = new byte[4];

	public void setSessionId(byte[] sessionId) {
		m_sessionId = sessionId;
	}

	@Override
	public byte[] Serialize() {
		byte[] data = new byte[32];
		data[0] = (byte) 0x0a;
		// The id given to setSessionId must hold at least 4 bytes or arraycopy throws; only the
		// first 4 are sent.
		System.arraycopy(m_sessionId, 0, data, 16, 4);
		return data;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		return false;
	}
}
