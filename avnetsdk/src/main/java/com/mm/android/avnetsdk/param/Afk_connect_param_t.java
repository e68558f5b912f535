/*
 * A server address given as IP text and a port.
 */
package com.mm.android.avnetsdk.param;

public class Afk_connect_param_t {
	public String strSevIp;
	public int nSevPort;
}
