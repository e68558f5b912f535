/*
 * Output of a login; the tests read its error code, channel count and protocol version after
 * AV_Login returns.
 */
package com.mm.android.avnetsdk.param;

public class AV_OUT_Login {
	public int emErrorCode;		// AV_Login_ErrorCode
	public int nProtocolVersion;
	public String strDeviceType;
	public int nVideoStandard;	// 0-PAL, 1-NTSC
	public int nChannelCount;
}
