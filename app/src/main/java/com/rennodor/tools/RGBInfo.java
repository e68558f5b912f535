/*
 * Carries one picture in several forms: raw RGB bytes, encoded BMP bytes, a Bitmap, an int array
 * of decode info, plus the window index and buffer size it belongs to. Every field starts as null
 * or -1 and changes only through its setter; the getters return the stored references.
 */
package com.rennodor.tools;

import android.graphics.Bitmap;

public class RGBInfo {
	private byte[] mRGBBuffer = null;
	private byte[] mBMPBuffer = null;
	private Bitmap  mBmp = null;
    private int[] mDecodeInfo = null;
    
    private int mWndIndex = -1;
    private  int BufferSize =  -1;
	
	public Bitmap getBmp() {
		return mBmp;
	}
	public void setBmp(Bitmap bmp) {
		this.mBmp = bmp;
	}
	public byte[] getBMPBuffer() {
		return mBMPBuffer;
	}
	public void setBMPBuffer(byte[] mBMPBuffer) {
		this.mBMPBuffer = mBMPBuffer;
	}
	public byte[] getRGBBuffer() {
		return mRGBBuffer;
	}

	public void setRGBBuffer(byte[] rGBBuffer) {
		mRGBBuffer = rGBBuffer;
	}

	public int[] getDecodeInfo() {
		return mDecodeInfo;
	}

	public void setDecodeInfo(int[] decodeInfo) {
		mDecodeInfo = decodeInfo;
	}
	
	public int getWndIndex() {
		return mWndIndex;
	}
	public void setWndIndex(int wndIndex) {
		this.mWndIndex = wndIndex;
	}
	
	public int getBufferSize() {
		return BufferSize;
	}
	public void setBufferSize(int BufferSize) {
		this.BufferSize = BufferSize;
	}
}
