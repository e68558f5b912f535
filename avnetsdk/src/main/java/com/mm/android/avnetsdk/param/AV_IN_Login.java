/*
 * Parameters of AV_Login: device address and port, credentials, reconnect flag and status
 * listener.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_Login {
	public String strDevIP;
	public int nDevPort;
	public String strUsername;
	public String strPassword;
	public int nSpecCap;		// 特殊能力
	public boolean bReconnect;
	public ConnectStatusListener connStatusListener;
}
