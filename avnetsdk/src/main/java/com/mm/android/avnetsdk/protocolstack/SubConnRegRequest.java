package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

/**
 * Registers a sub connection with the session of the main one: 0xF1 below protocol version 6
 * (acknowledged by 0xF1), a 0xF4 text from version 6 (acknowledged by an AckSubChannel text).
 */
public class SubConnRegRequest implements IPDU {

	public int m_nConnectID;
	public int m_nProtocolVersion;
	public int m_nChannelCount;
	public byte[] m_sessionID;

	@Override
	public byte[] Serialize() {
		// m_sessionID needs at least 4 bytes in both forms.
		if (m_nProtocolVersion < 6) {
			byte[] data = new byte[32];
			data[0] = (byte) 0xf1;
			System.arraycopy(m_sessionID, 0, data, 8, 4);
			data[12] = (byte) m_nConnectID;
			data[13] = (byte) m_nChannelCount;
			return data;
		}
		// The session is read little-endian as a signed int, so four 0xFF bytes print as -1.
		String strMsg = String.format("TransactionID:0\r\n" +
				"Method:GetParameterNames\r\n" +
				"ParameterName:Dahua.Device.Network.ControlConnection.Passive\r\n" +
				"ConnectionID:%d\r\n" +
				"SessionID:%d\r\n" +
				"\r\n", m_nConnectID, (m_sessionID[0] & 0xff) | (m_sessionID[1] & 0xff) << 8
				| (m_sessionID[2] & 0xff) << 16 | (m_sessionID[3] & 0xff) << 24);
		byte[] b = strMsg.getBytes();
		byte[] data = new byte[32 + b.length];
		data[0] = (byte) 0xf4;
		// Only the length DWORD is set; the rest of the header stays 0.
		ExtByte.DWORD(data, 4, b.length);
		System.arraycopy(b, 0, data, 32, b.length);
		return data;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		return false;
	}
}
