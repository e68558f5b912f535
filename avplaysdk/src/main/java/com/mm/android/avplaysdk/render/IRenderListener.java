/*
 * Callbacks a player reports to once registered through DHPlayer.setRenderListener: video details,
 * audio format and PCM data, frame list size, lost frames and play position. The audio arguments
 * match AudioRender.playSound and inputData.
 */
package com.mm.android.avplaysdk.render;

public interface IRenderListener {

	public static int INFO_TYPE_FRAME_UPDATE = 0;
	public static int INFO_TYPE_TIME_UPDATE = 1;
	public static int INFO_TYPE_NOT_SUPPORT_VIDEO_FORMAT = 2;

	public abstract void onVideoInfo(int nWidth, int nHeight, int nFPS,
			int nEncodeType, int nType);

	public abstract void onAudioInfo(int nChannels, int nBitsPerSample,
			int nSamplesPerSecond);

	public abstract void onAudioData(byte[] audioData, int nOffset, int nDataLen);

	public abstract void onListInfo(int nVideoTotal);

	public abstract void onLostFrame();

	public abstract void onPlayPosition(int nCurrentTime);

}
