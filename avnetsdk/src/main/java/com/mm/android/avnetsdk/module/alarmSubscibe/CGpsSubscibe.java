package com.mm.android.avnetsdk.module.alarmSubscibe;

import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.IAV_DataListener;

/**
 * GPS reports of a device (0x69 packets); the listener gets their body.
 */
public class CGpsSubscibe implements AV_HANDLE {
	private IAV_DataListener m_dataListener;
	private Object m_userParam;

	public CGpsSubscibe(IAV_DataListener dataListener, Object userParam) {
		m_dataListener = dataListener;
		m_userParam = userParam;
	}

	public int onData(byte[] buffer, int nOffset, int nLen) {
		// The subscription itself is passed as the handle, together with the user parameter given
		// at construction.
		return m_dataListener.onData(this, buffer, nOffset, nLen, null, m_userParam);
	}
}
