/*
 * Holds the SDK's shared state behind one eagerly built instance and runs a daemon timer that
 * calls the device module's allHeartBeat while started.
 */
package com.mm.android.avnetsdk;

import com.mm.android.avnetsdk.module.device.CDeviceFuncMdl;
import com.mm.android.avnetsdk.module.playback.CPlayBackFuncMdl;
import com.mm.android.avnetsdk.module.sysinfo.CSysInfoMdl;
import com.mm.android.avnetsdk.param.AV_NetWorkParam;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The SDK's one instance: last error, network parameters, function modules, and the heartbeat
 * that keeps logged-in devices alive between AV_Startup and AV_Cleanup.
 */
public class CManager {
	private static final int HEARTBEAT_SPAN = 5000;	// 心跳间隔(ms)

	private static CManager m_instance = new CManager();

	/**
	 * volatile so a caller reading the last error sees a value set on another thread.
	 */
	private volatile int m_nLastError = 0;
	private AV_NetWorkParam m_netWorkParam = new AV_NetWorkParam();
	private CDeviceFuncMdl m_deviceMdl = new CDeviceFuncMdl();
	private CSysInfoMdl m_sysInfoMdl = new CSysInfoMdl();
	private CPlayBackFuncMdl m_playBackMdl = new CPlayBackFuncMdl();
	private Timer m_heartBeatTimer = null;

	public static CManager instance() {
		return m_instance;
	}

	public void setLastError(int nError) {
		m_nLastError = nError;
	}

	public int getLastError() {
		return m_nLastError;
	}

	public AV_NetWorkParam getNetWorkParam() {
		return m_netWorkParam;
	}

	public CDeviceFuncMdl getDeviceMdl() {
		return m_deviceMdl;
	}

	public CSysInfoMdl getSysInfoMdl() {
		return m_sysInfoMdl;
	}

	public CPlayBackFuncMdl getPlayBackMdl() {
		return m_playBackMdl;
	}

	public synchronized boolean startup(String strName) {
		if (m_heartBeatTimer == null) {
			// A daemon timer does not keep the process alive once the app's other threads end.
			m_heartBeatTimer = new Timer(strName + " heartbeat", true);
			// The first beat fires 5000 ms after startup, then every 5000 ms.
			m_heartBeatTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					m_deviceMdl.allHeartBeat();
				}
			}, HEARTBEAT_SPAN, HEARTBEAT_SPAN);
		}
		return true;
	}

	public synchronized void cleanup() {
		// Clearing the field lets a later startup create a fresh timer, since a cancelled Timer
		// cannot be scheduled again.
		if (m_heartBeatTimer != null) {
			m_heartBeatTimer.cancel();
			m_heartBeatTimer = null;
		}
	}
}
