package com.mm.android.avnetsdk.module.playback;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_PlayBackByTime;
import com.mm.android.avnetsdk.param.AV_IN_Seek;
import com.mm.android.avnetsdk.param.AV_OUT_PlayBackByTime;
import com.mm.android.avnetsdk.param.AV_OUT_Seek;

import java.util.HashMap;
import java.util.Map;

/**
 * 录像回放功能模块类: the running playbacks, each with the device it plays from.
 */
public class CPlayBackFuncMdl extends CFuncMdl {
	/**
	 * Keys are the handles returned by playBackByTime, and the value is the device they play from.
	 * stopPlayBack needs that device to detach the playback from it. All access synchronizes on
	 * the map itself.
	 */
	private Map<CPlayBack, CDevice> m_mapPlayBack = new HashMap<CPlayBack, CDevice>();

	/**
	 * Returns null if the handle is not a CDevice, with AV_Illegal_Param set, or if the playback
	 * fails to start. A playback is tracked only after it has started.
	 */
	public AV_HANDLE playBackByTime(AV_HANDLE hLoginID, AV_IN_PlayBackByTime inParam, AV_OUT_PlayBackByTime outParam) {
		if (!(hLoginID instanceof CDevice)) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return null;
		}
		CPlayBack playBack = new CPlayBack();
		if (!playBack.playBackByTime(hLoginID, inParam, outParam, this)) {
			return null;
		}
		synchronized (m_mapPlayBack) {
			m_mapPlayBack.put(playBack, (CDevice) hLoginID);
		}
		return playBack;
	}

	/**
	 * Stops the download and takes the playback off its device.
	 */
	public void stopPlayBack(AV_HANDLE hPlayBack) {
		CDevice device;
		synchronized (m_mapPlayBack) {
			// Removing under the lock means only one of two concurrent stops gets the device. The
			// other sees null and reports an illegal parameter.
			device = m_mapPlayBack.remove(hPlayBack);
		}
		if (device == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return;
		}
		CPlayBack playBack = (CPlayBack) hPlayBack;
		playBack.stopPlayback();
		if (device.getOperateData() != null) {
			device.getOperateData().removePlayback(playBack);
		}
	}

	/**
	 * @return 0 when the seek went to the device, 2 when no file holds the time, -1 for a handle
	 *         that plays nothing
	 */
	public int seekPlayBack(AV_HANDLE hPlayBack, AV_IN_Seek inParam, AV_OUT_Seek outParam) {
		// A handle counts as valid only while it is in the map, so a stopped playback is refused
		// here.
		synchronized (m_mapPlayBack) {
			if (!m_mapPlayBack.containsKey(hPlayBack)) {
				CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
				return -1;
			}
		}
		return ((CPlayBack) hPlayBack).seekPlay(inParam, outParam);
	}
}
