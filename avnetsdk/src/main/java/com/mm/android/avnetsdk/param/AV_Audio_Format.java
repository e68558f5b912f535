/*
 * One talk audio format; TalkPropertyProcessor returns an array of them.
 */
package com.mm.android.avnetsdk.param;

public class AV_Audio_Format {
	public int nEncodeType;
	public int nBitsPerSample;
	public int nSamplesPerSecond;
}
