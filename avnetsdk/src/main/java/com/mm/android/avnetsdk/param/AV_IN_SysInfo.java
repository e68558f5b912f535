/*
 * nType picks the info to query, such as 7 for serial number.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_SysInfo {
	public int nType;
	public int nSubType;
	public Object value;
}
