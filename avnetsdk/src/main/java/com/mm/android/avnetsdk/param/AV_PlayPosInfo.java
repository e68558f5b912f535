/*
 * Playback position handed to IAV_PlayerEventListener.onPlayPos, holding only the current time.
 */
package com.mm.android.avnetsdk.param;

public class AV_PlayPosInfo {
	public AV_Time curTime;
}
