/*
 * Working state for parsing a stream of frames held in a large byte buffer.
 */
package com.rennodor.tools;

public class tParseInfo {
	public byte[] buffer;
	public int iWidth;
	public int iHeight;
	public int frameType;
    public int iBufferLen;
    public int dataPos;
    public int frameCount;
    public int iUsedLen;
    public boolean bRemoveData;
	public int streamType;
	public long frameTime;
	public static final int DECODE_BUFFER_SIZE = 3072000;

    /**
     * Each instance allocates DECODE_BUFFER_SIZE bytes (3,072,000) up front. All other fields
     * start at -1 or false.
     */
    tParseInfo() {
    	buffer = new byte[DECODE_BUFFER_SIZE];
		iWidth = -1;
		iHeight = -1;
		frameType = -1;
	    iBufferLen = -1;
	    dataPos  = -1;
	    frameCount = -1;
	    iUsedLen = -1;
	    bRemoveData = false;
		streamType=-1;
		frameTime = -1L;
	}
}
