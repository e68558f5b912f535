/*
 * Reads the video-standard reply from the first body byte, kept signed; packets under 33 bytes are
 * rejected and the field keeps its value, 0 at first.
 */
package com.mm.android.avnetsdk.protocolstack;

// 视频制式(类型4): 正文第0字节, 0-PAL, 1-NTSC
public class SI_VideoPropertyResponse implements IPDU {

	public int m_nVideoStandard = 0;

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		if (serialize == null || serialize.length < 33) {
			return false;
		}
		m_nVideoStandard = serialize[32];
		return true;
	}
}
