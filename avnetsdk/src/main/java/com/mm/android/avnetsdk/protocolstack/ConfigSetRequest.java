/*
 * Builds the request that writes one config block: a 32-byte header like ConfigGetRequest's but
 * with command 0xc1, then mBufLen body bytes copied from mBuf. The body length goes in the DWORD
 * at offset 4. Each type's parameter lands in the same header bytes the get request uses.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.UnsupportedEncodingException;

public class ConfigSetRequest implements IPDU {
	
	public  int    mConfigType;    // 待设置的参数
	public  int    mParam;	 // 通道无、预留等
	public  byte []mBuf;
	public  int   mBufLen;
		
	public ConfigSetRequest(){}
	
	public ConfigSetRequest(int configType, int param, byte[]buf,int bufLen)
	{
		this.mConfigType = configType;
		this.mParam = param;
		this.mBuf = buf;
		this.mBufLen = bufLen;
	}


	@Override
	public byte[] Serialize() {
		
		// mBuf must be non-null and hold at least mBufLen bytes, or the copy at the end throws; a
		// zero length gives a bare 32-byte header.
		byte[] data = new byte[32 + this.mBufLen];
		byte[] b = null;
		String config = "config";		
		try {
			b = config.getBytes("utf-8");
			System.arraycopy(b, 0, data,8, b.length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		data[0] = (byte)0xc1;
		// The title type sends command 0xc6 and, unlike the other branches, leaves byte 16 at
		// zero.
		if (Afkinc.CONFIG_TYPE_TITLE == this.mConfigType)
		{
			data[0] = (byte)0xc6;				
		} 
		else if (this.mConfigType > Afkinc.CONFIG_TYPE_ALARM_BEGIN 
			&& this.mConfigType < Afkinc.CONFIG_TYPE_ALARM_END)
		{
			data[16] = (byte)0x7c;
			data[24] = (byte)(this.mConfigType - Afkinc.CONFIG_TYPE_ALARM_BEGIN);
			data[25] = (byte)(this.mParam & 0xff);
		} 
		else if(Afkinc.CONFIG_TYPE_TIMESHEET == this.mConfigType)
		{
			data[16] = (byte)Afkinc.CONFIG_TYPE_TIMESHEET;
			data[24] = (byte)(this.mParam >> 16);
			data[25] = (byte)(this.mParam & 0xff);
		}			
		else if(Afkinc.CONFIG_TYPE_WIRELESS_ADDR == this.mConfigType)
		{
			data[16] = (byte)this.mConfigType;
			data[24] = (byte)this.mParam;
		}	
		else
		{
			data[16] = (byte)mConfigType;
		}
		// These checks run after the chain above and only add bytes 17, 18 or 24 for their own
		// types.
		if(Afkinc.CONFIG_TYPE_INTERVIDEO == this.mConfigType 
		   || Afkinc.CONFIG_TYPE_COVER == this.mConfigType)
		{
			data[17] = (byte)this.mParam;
		}
		
		if(Afkinc.CONFIG_TYPE_ETHERNET == this.mConfigType)
		{
			data[24] = (byte)this.mParam;
		}
		if(Afkinc.CONFIG_TYPE_VIDEO_MATRIX == this.mConfigType)
		{
			data[18] = (byte)this.mParam;
		}
		if(0 == mConfigType || Afkinc.CONFIG_TYPE_WLAN == this.mConfigType)//通道号是最后一位
		{
			data[24] = (byte)this.mParam;
		}
		ExtByte.DWORD(data, 4, this.mBufLen);
		System.arraycopy(mBuf, 0, data, 32, this.mBufLen);

		return data;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		return false;
	}

}
