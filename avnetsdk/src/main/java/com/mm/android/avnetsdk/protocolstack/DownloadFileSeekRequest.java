/*
 * Builds a seek request for a download. It uses a binary 32-byte form for protocol versions below
 * 6 and a text form for version 6 and later.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

public class DownloadFileSeekRequest implements IPDU{

	public  int   m_nProtocolVersion;
	public  int   m_nChannelID;
	public  int   m_nConnectID;
	public  int   m_nOffsetTime; 
	public  int   m_nOffsetByte; 

	public DownloadFileSeekRequest (){	
		m_nProtocolVersion = 0;
		m_nOffsetTime = 0;
		m_nOffsetByte = 0;
		m_nChannelID = 0;
		m_nConnectID = 0;
	}
	
	@Override
	public byte[] Serialize() {
		
		byte[] data = null;
		if(this.m_nProtocolVersion < 6)
		{
			data = new byte[32];	
			data[0] = (byte)0xca;	
			data[8] = (byte)(m_nChannelID + 1);
			// The offset time is a DWORD at offset 9, right after the channel byte at 8, and the
			// byte offset follows at 16.
			ExtByte.DWORD(data, 9, m_nOffsetTime);
			ExtByte.DWORD(data, 16, m_nOffsetByte);

		}
		else //version6及以上版本用此协议
		{
			int xOffType = 0;
			// An offset byte of -1 selects a time seek: with m_nOffsetByte = -1 and m_nOffsetTime
			// = 30, the text reads OffsetType:1 and Length:30.
			if(m_nOffsetByte != -1) {
				xOffType = 0;
			} else {
				xOffType = 1;
			}
				
			int xOffset = (xOffType == 0) ? m_nOffsetByte : m_nOffsetTime;
			String strMsg = String.format("TransactionID:0\r\n" +
											"Method:GetParameterNames\r\n" +
											"ParameterName:Dahua.Device.Network.PlayBack.Offset\r\n" +
											"channel:%d\r\n" +
											"ConnectionID:%d\r\n" +
											"OffsetType:%d\r\n" +
											"Length:%d\r\n" +
											"\r\n" ,
										m_nChannelID + 1, m_nConnectID, xOffType, xOffset);
			
			// The length counts one terminating zero after the text, and the buffer adds one more
			// byte; for ASCII-only text both stay zero from allocation.
			int nLen = strMsg.length() + 1;

			data = new byte[32 + nLen + 1];
			data[0]  = (byte)0xf4;
			ExtByte.DWORD(data, 4, nLen);
			
			byte[] b = strMsg.getBytes();
			System.arraycopy(b, 0,data, 32, b.length);
		}
		
		return data;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		return false;
	}

}
