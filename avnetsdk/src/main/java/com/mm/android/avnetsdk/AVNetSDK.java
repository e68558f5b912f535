/*
 * Static entry points that route each call through CManager's singleton. Login, logout, playback
 * and system info go to its modules, while live view and config reads are built here on the device
 * behind the login handle, checked by getDevice. The session objects themselves are the returned
 * handles, passed back to the matching stop or query call.
 */
package com.mm.android.avnetsdk;

import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.module.realplay.CRealPlay;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_IN_PlayBackByTime;
import com.mm.android.avnetsdk.param.AV_IN_RealPlay;
import com.mm.android.avnetsdk.param.AV_IN_Seek;
import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.AV_OUT_PlayBackByTime;
import com.mm.android.avnetsdk.param.AV_OUT_RealPlay;
import com.mm.android.avnetsdk.param.AV_OUT_Seek;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.param.CFG_MediaAbility;
import com.mm.android.avnetsdk.param.E_ConfigType;
import com.mm.android.avnetsdk.protocolstack.ConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.NewConfigGetResponse;

/**
 * The network SDK's entry: log in to a device, then open its live streams, recordings, configuration
 * and system information through the handle. A failed call leaves its cause in CManager's last
 * error.
 */
public class AVNetSDK {
	// 错误码; 登录错误见AV_Login_ErrorCode
	public static final int AV_Illegal_Param = 1;		// 参数错误
	/**
	 * Codes 1 to 6 stay below the login codes 100 to 105, so one last-error value can hold either
	 * kind.
	 */
	public static final int AV_NET_WAIT_TIMEOUT = 2;	// 等待应答超时
	public static final int AV_DEV_DISCONNECT = 3;		// 设备已断开
	public static final int AV_DEV_HAVE_LOGOUT = 4;		// 设备已注销
	public static final int AV_NO_Record = 5;			// 无录像
	public static final int AV_Network_Error = 6;		// 网络错误

	/**
	 * Always returns true; a second call keeps the running heartbeat timer, and the name only
	 * labels its thread.
	 */
	public static boolean AV_Startup(String strPackageName) {
		return CManager.instance().startup(strPackageName);
	}

	/**
	 * Only cancels the heartbeat timer; logged-in devices and running sessions are left as they
	 * are.
	 */
	public static void AV_Cleanup() {
		CManager.instance().cleanup();
	}

	public static AV_HANDLE AV_Login(AV_IN_Login inParam, AV_OUT_Login outParam) {
		AV_HANDLE hLogin = CManager.instance().getDeviceMdl().login(inParam, outParam);
		// outParam must not be null, since on failure its emErrorCode becomes the last error.
		if (hLogin == null) {
			CManager.instance().setLastError(outParam.emErrorCode);
		}
		return hLogin;
	}

	public static void AV_Logout(AV_HANDLE hLoginID) {
		CManager.instance().getDeviceMdl().logout(hLoginID);
	}

	public static AV_HANDLE AV_RealPlay(AV_HANDLE hLoginID, AV_IN_RealPlay inParam, AV_OUT_RealPlay outParam) {
		CDevice device = getDevice(hLoginID);
		// A null inParam returns null without setting a last error; a bad handle already set one
		// in getDevice.
		if (device == null || inParam == null) {
			return null;
		}
		CRealPlay realPlay = new CRealPlay(device, inParam);
		// startRealPlay unregisters the stream when its request fails, and every such failure is
		// reported as a network error.
		if (!realPlay.startRealPlay()) {
			CManager.instance().setLastError(AV_Network_Error);
			return null;
		}
		return realPlay;
	}

	public static void AV_StopRealPlay(AV_HANDLE hRealPlay) {
		// A null handle also fails instanceof, so it counts as an illegal parameter.
		if (!(hRealPlay instanceof CRealPlay)) {
			CManager.instance().setLastError(AV_Illegal_Param);
			return;
		}
		((CRealPlay) hRealPlay).stopRealPlay();
	}

	public static AV_HANDLE AV_PlayBackByTime(AV_HANDLE hLoginID, AV_IN_PlayBackByTime inParam,
			AV_OUT_PlayBackByTime outParam) {
		return CManager.instance().getPlayBackMdl().playBackByTime(hLoginID, inParam, outParam);
	}

	public static void AV_StopPlayBack(AV_HANDLE hPlayBack) {
		CManager.instance().getPlayBackMdl().stopPlayBack(hPlayBack);
	}

	/**
	 * @return 0 on success, 2 when no record file holds the time
	 */
	public static int AV_SeekPlayBack(AV_HANDLE hPlayBack, AV_IN_Seek inParam, AV_OUT_Seek outParam) {
		// The module also returns -1, with an illegal-parameter error, when the handle is not a
		// running playback.
		return CManager.instance().getPlayBackMdl().seekPlayBack(hPlayBack, inParam, outParam);
	}

	/**
	 * Reads one configuration (0xA3, answered by 0xB3); outParam.value gets the reply's body.
	 */
	public static boolean AV_GetDeviceConfig(AV_HANDLE hLoginID, AV_IN_Config inParam, AV_OUT_Config outParam) {
		CDevice device = getDevice(hLoginID);
		if (device == null || inParam == null || outParam == null) {
			return false;
		}
		ConfigGetRequest request = new ConfigGetRequest();
		// For media capability, value must be a CFG_MediaAbility; only the low 8 bits of its info
		// type are sent, so 0x123 goes out as 0x23.
		if (inParam.type == E_ConfigType.MEDIA_CAPABILITY) {
			CFG_MediaAbility mediaAbility = (CFG_MediaAbility) inParam.value;
			request.m_nConfigType = mediaAbility.nInfoType & 0xff;
			request.m_nParam = mediaAbility.nChannelID;
		} else {
			request.m_nConfigType = inParam.nNormalCfgType;
			request.m_nParam = inParam.nNormalCfgSubType;
		}
		NewConfigGetResponse response = new NewConfigGetResponse();
		// Every config read here waits as REQ_CFG_GET_ENCODE, the type by which its reply is
		// matched.
		COperate op = new COperate(OpType.REQ_CFG_GET_ENCODE);
		op.setSRPDU(request, response);
		// The wait time comes from the shared network parameters; any non-zero result is reported
		// as a timeout.
		if (device.pushOperate(op, CManager.instance().getNetWorkParam().nWaitTime) != 0) {
			CManager.instance().setLastError(AV_NET_WAIT_TIMEOUT);
			return false;
		}
		// value is written even when null, so false with a null value means a reply came without a
		// buffer.
		outParam.value = response.m_buffer;
		return response.m_buffer != null;
	}

	public static boolean AV_QuerrySystemInfo(AV_HANDLE hLoginID, AV_IN_SysInfo inParam, AV_OUT_SysInfo outParam) {
		return CManager.instance().getSysInfoMdl().getSystemInfo(hLoginID, inParam, outParam);
	}

	// 登录句柄须为未断开的设备
	private static CDevice getDevice(AV_HANDLE hLoginID) {
		if (!(hLoginID instanceof CDevice)) {
			CManager.instance().setLastError(AV_Illegal_Param);
			return null;
		}
		CDevice device = (CDevice) hLoginID;
		// A disconnected device is refused before any request is built.
		if (device.isDisConnect()) {
			CManager.instance().setLastError(AV_DEV_DISCONNECT);
			return null;
		}
		return device;
	}
}
