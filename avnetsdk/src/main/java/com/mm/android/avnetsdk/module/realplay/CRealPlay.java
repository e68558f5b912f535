package com.mm.android.avnetsdk.module.realplay;

import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.module.device.COperateData;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_RealPlay;
import com.mm.android.avnetsdk.protocolstack.MediaRequest;

/**
 * One live stream of a device channel. The device sends it as 0xBC packets whose byte 8 is the
 * channel; each whole packet goes to the data listener.
 */
public class CRealPlay implements AV_HANDLE {
	private CDevice m_device;
	private AV_IN_RealPlay m_inParam;

	public CRealPlay(CDevice device, AV_IN_RealPlay inParam) {
		m_device = device;
		m_inParam = inParam;
	}

	public int getChannelID() {
		return m_inParam.nChannelID;
	}

	/**
	 * Registers for the channel's packets, then asks the device to send them.
	 */
	public boolean startRealPlay() {
		// Registration comes before the request, so packets sent right after the request already
		// reach this object. It is withdrawn if the request fails.
		m_device.getOperateData().addRealplay(this);
		if (sendMediaRequest(1)) {
			return true;
		}
		m_device.getOperateData().removeRealplay(this);
		return false;
	}

	public void stopRealPlay() {
		// The stop request's result is ignored. Removal is skipped only when the device no longer
		// has operate data.
		sendMediaRequest(0);
		COperateData operateData = m_device.getOperateData();
		if (operateData != null) {
			operateData.removeRealplay(this);
		}
	}

	// 版本6及以上用文本协议(2), 以下用1
	private boolean sendMediaRequest(int nState) {
		int nLayout = (m_device.getDevInfo().protocol_version >= 6) ? 2 : 1;
		// nState 1 starts the stream and 0 stops it. The fourth argument is the channel plus one,
		// e.g. channel 0 sends 1.
		MediaRequest pdu = new MediaRequest(nLayout, m_inParam.nChannelID, nState, m_inParam.nChannelID + 1,
				m_inParam.nSubType);
		COperate op = new COperate();
		op.setSendPDU(pdu);
		// Only a zero result counts as success.
		return m_device.pushOperate(op) == 0;
	}

	/**
	 * Returns the listener's result, or 0 without a listener. The offset passed on is always 0.
	 */
	public int onData(byte[] buffer, int nLen) {
		if (m_inParam.dataListener != null) {
			return m_inParam.dataListener.onData(this, buffer, 0, nLen, null, m_inParam.objUserParam);
		}
		return 0;
	}

	public void onDisConnect() {
		if (m_inParam.netWorkListener != null) {
			m_inParam.netWorkListener.onConnectStatus(this, false, m_device, m_inParam.objUserParam);
		}
	}
}
