/*
 * Talk-session input: channel, audio format fields as in AV_Audio_Format, listeners and user
 * value.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_Talk {
	public int nChannelID;
	public int nEncodeType;
	public int nSamplesPerSecond;
	public int nBitsPerSample;
	public IAV_DataListener dataListener;
	public IAV_NetWorkListener netWorkListener;
	public Object pUserParam;
}
