/*
 * Builds the fixed 32-byte request that asks a device for one config block. Byte 0 is 0xa3, byte 8
 * starts "config", byte 16 holds the type, and the parameter goes wherever that type requires. No
 * body follows, so the length field at offset 4 stays zero.
 */
package com.mm.android.avnetsdk.protocolstack;

import java.io.UnsupportedEncodingException;

public class ConfigGetRequest implements IPDU {
	
	public int	    m_nConfigType; //配置类型
	public int	    m_nParam;	 // 通道无、预留等
	
	public ConfigGetRequest ()
	{
		this.m_nConfigType = 0;
		this.m_nParam = 0;		
	}

	@Override
	public byte[] Serialize() {
		
		byte[] data = new byte[32];
		byte[] b = null;
		String config = "config";		
		try {
			b = config.getBytes("utf-8");
			System.arraycopy(b, 0,data, 8, b.length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		data[0] = (byte)0xa3;	
		data[16] = (byte)m_nConfigType;
		
		// Alarm types override byte 16 with 0x7c. No two of the checks below match the same type,
		// so at most one parameter placement applies.
		if (this.m_nConfigType > Afkinc.CONFIG_TYPE_ALARM_BEGIN 
			&& this.m_nConfigType <  Afkinc.CONFIG_TYPE_ALARM_END)
		{
			data[16] = (byte)0x7c;
			data[24] = (byte)(m_nConfigType - Afkinc.CONFIG_TYPE_ALARM_BEGIN);
			data[25] = (byte)(m_nParam & 0xff);
		}
		
		if(Afkinc.CONFIG_TYPE_TIMESHEET == this.m_nConfigType)
		{
			data[16] = (byte)Afkinc.CONFIG_TYPE_TIMESHEET;
			// Only bits 16 and up, cast to a byte, and the lowest byte are sent; bits 8 to 15 are
			// dropped.
			data[24] = (byte)(m_nParam >> 16);
			data[25] = (byte)(m_nParam & 0xff);
		}
		
		if(Afkinc.CONFIG_TYPE_WIRELESS_ADDR == this.m_nConfigType)
		{
			data[24] = (byte)m_nParam;
		}
		
		if(Afkinc.CONFIG_TYPE_INTERVIDEO == this.m_nConfigType
		   || Afkinc.CONFIG_TYPE_COVER == this.m_nConfigType)
		{
			data[17] = (byte)m_nParam;
		}
		
		if(Afkinc.CONFIG_TYPE_ETHERNET == this.m_nConfigType)
		{
			data[24] = (byte)m_nParam;
		}
		
		if(Afkinc.CONFIG_TYPE_VIDEO_MATRIX == this.m_nConfigType)
		{
			data[18] = (byte)m_nParam;
		}
		
		if(0 == m_nConfigType
			|| Afkinc.CONFIG_TYPE_WLAN == this.m_nConfigType)//通道号是最后一位
		{
			data[24] = (byte)m_nParam;
		}
		
		return data;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		return false;
	}
}
