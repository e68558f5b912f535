/*
 * Kept by CRealPlay, which reads channel, sub type, listeners and user value from it.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_RealPlay {
	public int nChannelID;
	public int nSubType;		// 0-主码流, 1-辅码流
	public Object objUserParam;
	public IAV_DataListener dataListener;
	public IAV_NetWorkListener netWorkListener;
	public IAV_PlayerEventListener playerEventListener;
}
