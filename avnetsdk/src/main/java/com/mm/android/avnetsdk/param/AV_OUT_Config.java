package com.mm.android.avnetsdk.param;

/**
 * Filled by the call. value stays null until then.
 */
public class AV_OUT_Config {
	public Object value;		// byte[]: the body of the device's reply
}
