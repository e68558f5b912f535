package com.mm.android.avnetsdk.param;

/**
 * Receives the media packets of a session; nBufLen bytes of buffer, the 32-byte protocol header
 * included.
 */
public interface IAV_DataListener {
	/**
	 * Read only nBufLen bytes from nOffset. The array may be longer.
	 */
	public int onData(AV_HANDLE handle, byte[] buffer, int nOffset, int nBufLen, AV_MediaInfo mediaInfo, Object userParam);
}
