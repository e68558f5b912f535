package com.mm.android.audiorecord;

/**
 * Receives the encoded microphone data of a talk, one chunk at a time.
 */
public interface IVoiceIntercomListener {

	/**
	 * Runs on the capture thread. For PCM16 the array is overwritten by the next read, so copy
	 * what you keep.
	 */
	public abstract void onVoiceData(byte[] voiceData, int nOffset, int nDataLength);
}
