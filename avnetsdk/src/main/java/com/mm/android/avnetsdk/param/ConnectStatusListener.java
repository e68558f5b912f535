package com.mm.android.avnetsdk.param;

/**
 * Told when the link to a logged-in device is lost.
 */
public interface ConnectStatusListener {
	/**
	 * Gives the device address along with the handle, so one listener can tell several devices
	 * apart.
	 */
	public int onConnectStatus(AV_HANDLE hLoginID, boolean bConnected, String strDevIp, int nDevPort, Object userData);
}
