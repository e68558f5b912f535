/*
 * Events that AVPlayer raises from its render callbacks; AVPlayer ignores the returned ints and
 * always gives onPlayPosition 0 for nStartTime and nEndTime.
 */
package com.mm.android.avplaysdk;

/**
 * Play events of one player, handed to AVPlaySDK.play.
 */
public interface IPlayListener {

	public abstract int onLostFrame(IPlayHandle hPlayHandle);

	public abstract int onSolutionChanged(IPlayHandle hPlayHandle, int nWidth, int nHeight);

	public abstract int onPlayPosition(IPlayHandle hPlayHandle, int nStartTime, int nEndTime, int nCurTime);

	public abstract int onNotSupportStream(IPlayHandle hPlayHandle);
}
