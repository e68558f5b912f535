/*
 * AV_GetDeviceConfig reads value only for MEDIA_CAPABILITY, otherwise the two normal fields.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_Config {
	public E_ConfigType type;
	public Object value;
	public int nNormalCfgType;
	public int nNormalCfgSubType;
}
