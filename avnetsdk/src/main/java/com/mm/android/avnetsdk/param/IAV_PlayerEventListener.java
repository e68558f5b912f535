/*
 * Callbacks through which a live or playback session reports changes; each takes the session
 * handle, except onRecordInfo, which gets the caller's user parameter with the searched start and
 * end times and the records found.
 */
package com.mm.android.avnetsdk.param;

import java.util.List;

/**
 * Events of a live or playback session.
 */
public interface IAV_PlayerEventListener {
	public void onResolutionChange(AV_HANDLE handle, int nWidth, int nHeight);

	public void onRecordInfo(Object userParam, AV_Time startTime, AV_Time endTime, List<RecordInfo> recordInfos);

	public int onPlayPos(AV_HANDLE handle, AV_PlayPosInfo playPosInfo, Object userParam);

	public void onNotSupportedEncode(AV_HANDLE handle);

	public void onFrameRateChange(AV_HANDLE handle, int nFrameRate);

	public void onFrameLost(AV_HANDLE handle);

	public void playBackFinish(AV_HANDLE handle);
}
