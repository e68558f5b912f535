/*
 * Input of AV_SeekPlayBack: position to play from and seek type.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_Seek {
	public AV_Time stuPlayPos;
	public int nSeekType;
}
