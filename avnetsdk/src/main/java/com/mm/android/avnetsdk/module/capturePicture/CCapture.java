package com.mm.android.avnetsdk.module.capturePicture;

import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.IAV_DataListener;

/**
 * Pictures captured on a channel, sent by the device as 0xBC packets with byte 24 = 0x0A.
 */
public class CCapture implements AV_HANDLE {
	private int m_nChannelId;
	private IAV_DataListener m_dataListener;
	private Object m_userParam;

	public CCapture(int nChannelId, IAV_DataListener dataListener, Object userParam) {
		m_nChannelId = nChannelId;
		m_dataListener = dataListener;
		m_userParam = userParam;
	}

	public int getChannelId() {
		return m_nChannelId;
	}

	public int onData(byte[] buffer, int nLen) {
		// The whole packet is passed from offset 0, 32-byte header included. Talk and GPS handlers
		// get only the body after the header.
		return m_dataListener.onData(this, buffer, 0, nLen, null, m_userParam);
	}
}
