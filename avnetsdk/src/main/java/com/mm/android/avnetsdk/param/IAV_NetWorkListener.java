package com.mm.android.avnetsdk.param;

/**
 * Told when the device of a session is disconnected.
 */
public interface IAV_NetWorkListener {
	/**
	 * handle is the session. hLoginID is the device login it belongs to.
	 */
	public int onConnectStatus(AV_HANDLE handle, boolean bConnected, AV_HANDLE hLoginID, Object userParam);
}
