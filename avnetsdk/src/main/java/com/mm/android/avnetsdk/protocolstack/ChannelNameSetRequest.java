/*
 * Builds the request that sends channel names to a device. It has a 32-byte header with 0xc6 in
 * byte 0, the text "config" from byte 8, and the names after it. Type 1 joins all names with "&&"
 * into one UTF-8 block of any length, while any other type fills fixed 32-byte slots. Deserialize
 * always returns false.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.UnsupportedEncodingException;

public class ChannelNameSetRequest implements IPDU{
	
	public String[] mChannelNames;
	public int mType; //1: 名称以&&连接后整体utf-8发送；其他: 每个名称放入固定32字节位置
	
	public ChannelNameSetRequest(String[] editNames, int type) {
		mChannelNames = editNames;
		mType = type;
	}
	
	@Override
	public byte[] Serialize() {
		if (mType == 1) {//utf-8方式给设备
			// A null or empty name array yields null instead of a packet.
			if(mChannelNames == null || mChannelNames.length <= 0)
				return null;

			StringBuffer sb = new StringBuffer();
			int len = mChannelNames.length;
			for(int i = 0; i < len; i++){
				sb.append(mChannelNames[i]);
				if(i != (len -1))
					sb.append("&&");
			}
			byte[] extData = null;
			try {
				extData = sb.toString().getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if( extData == null)
				return null;
			int extLen = extData.length;
			
			// For names "A" and "B" the text is "A&&B", which is 4 bytes, so the buffer is 36
			// bytes and the length DWORD at offset 4 holds 4.
			byte[] data = new byte[32 + extLen];
			data[0] = (byte)0xc6;
			ExtByte.DWORD(data, 4, extLen);
			byte[] configBuf = null;
			String config = "config";	
			try {
				configBuf = config.getBytes("utf-8");
				System.arraycopy(configBuf, 0, data, 8, configBuf.length);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
			System.arraycopy(extData, 0, data, 32, extLen);
			
			return data;
		} else { //每个通道名占32字节
			// Sixteen slots of 32 bytes follow the header; a longer name is cut at its slot and
			// names past the sixteenth have none.
			byte[] data = new byte[32 + 32 * 16];
			data[0] = (byte)0xc6;
			ExtByte.DWORD(data, 4, 32 * 16);
			byte[] configBuf = null;
			String config = "config";	
			byte[] encodeBuf = null;
			int len = Math.min(mChannelNames.length, 16);
			for (int i = 0; i < len; i++) {
				try {
					configBuf = config.getBytes("utf-8");
					System.arraycopy(configBuf, 0, data, 8, configBuf.length);
					encodeBuf = mChannelNames[i].getBytes("utf-8");
					// Name i starts at 32 * (i + 1), so the third name fills bytes 96 to 127; a
					// shorter name is followed by zeros left from allocation.
					System.arraycopy(encodeBuf, 0, data, 32 * (i + 1), Math.min(encodeBuf.length, 32));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return null;
				}
			}
			return data;
		}
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		return false;
	}

}
