/*
 * Holds one untyped value, val, which callers must cast to the type they expect.
 */
package com.mm.android.avnetsdk.param;

public class AV_OUT_SysInfo {
	public Object val;
}
