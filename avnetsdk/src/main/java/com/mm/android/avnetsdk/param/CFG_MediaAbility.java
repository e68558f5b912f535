/*
 * The value of an E_ConfigType.MEDIA_CAPABILITY query: an info type and a channel id.
 */
package com.mm.android.avnetsdk.param;

public class CFG_MediaAbility {
	public int nInfoType;
	public int nChannelID;
}
