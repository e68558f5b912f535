package com.mm.android.avplaysdk;

import android.os.Environment;

import com.mm.android.audiorecord.AudioRecorder;
import com.mm.android.audiorecord.IVoiceIntercomListener;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;

/**
 * Static entry of the play SDK: stream players over DHPlayer, and the microphone capture of a talk.
 */
public class AVPlaySDK {
	public enum AUDIO_ENC_TYPE { AET_PCM16, AET_G711A, AET_G711U }

	public enum BIT_PERSAMPLE { BIT_PERSAMPLE_8, BIT_PERSAMPLE_16 }

	public enum CHANNEL { CHANNEL_MONO }

	public enum SAMPLE_PERSEC { SAMPLE_PERSEC_8000, SAMPLE_PERSEC_16000 }

	/**
	 * Read and written only inside the synchronized openStream.
	 */
	private static boolean m_bStartup = false;
	private static AudioRecorder m_audioRecorder = null;

	/**
	 * Opens a player; strFileName null means pushed stream data (inputData).
	 * @return the handle, null on failure
	 */
	public static synchronized IPlayHandle openStream(String strFileName, int nBufferTime, int nPlayType,
			boolean bSurface, IInputDataListener inputListener) {
		// Startup is retried on every open until it succeeds once, and is never called again after
		// that.
		if (!m_bStartup)
			m_bStartup = DHPlayer.startup(Environment.getExternalStorageDirectory().getPath()) == DHPlayer.INIT_ERR_OK;
		if (!m_bStartup)
			return null;
		// A null file name selects stream parsing; data then arrives through inputData.
		int nParseMode = (strFileName == null) ? DHPlayer.PARSE_MODE_STREAM : DHPlayer.PARSE_MODE_FILE;
		long lPlayer = DHPlayer.createPlayer(nParseMode, nPlayType, bSurface);
		if (lPlayer == 0)
			return null;
		// The file info is not kept. A file the player cannot read destroys the player, so no
		// native handle is left behind.
		if (strFileName != null && !DHPlayer.getFileInfo(lPlayer, strFileName, new int[4]))
		{
			DHPlayer.destroyPlayer(lPlayer);
			return null;
		}
		return new AVPlayer(lPlayer, inputListener);
	}

	/** Starts playing into playView (null plays sound only). */
	public static boolean play(IPlayHandle hPlayHandle, IPlayView playView, IPlayListener playListener) {
		// Every handle from openStream is an AVPlayer, so the cast holds for those handles.
		return hPlayHandle != null && ((AVPlayer) hPlayHandle).play(playView, playListener);
	}

	/** @return false when the player's list is full: hold the data until notifyInputData. */
	public static boolean inputData(IPlayHandle hPlayHandle, byte[] abyData, int nOffset, int nDataLen) {
		return hPlayHandle != null && ((AVPlayer) hPlayHandle).inputData(abyData, nOffset, nDataLen);
	}

	public static boolean pause(IPlayHandle hPlayHandle, boolean bPause) {
		if (hPlayHandle == null)
			return false;
		((AVPlayer) hPlayHandle).pause(bPause);
		return true;
	}

	/** Drops what the player holds and goes on from lPos. */
	public static boolean setPlayPos(IPlayHandle hPlayHandle, long lPos) {
		if (hPlayHandle == null)
			return false;
		long lPlayer = ((AVPlayer) hPlayHandle).getNativePlayer();
		// The reset drops data queued for the old position before playing from lPos.
		DHPlayer.resetPlayer(lPlayer);
		return DHPlayer.play(lPlayer, lPos);
	}

	public static boolean stop(IPlayHandle hPlayHandle) {
		return hPlayHandle != null && ((AVPlayer) hPlayHandle).stop();
	}

	public static boolean closeStream(IPlayHandle hPlayHandle) {
		return hPlayHandle != null && ((AVPlayer) hPlayHandle).close();
	}

	public static boolean openAudio(IPlayHandle hPlayHandle) {
		return hPlayHandle != null && ((AVPlayer) hPlayHandle).openAudio();
	}

	public static boolean closeAudio(IPlayHandle hPlayHandle) {
		return hPlayHandle != null && ((AVPlayer) hPlayHandle).closeAudio();
	}

	/** Starts the microphone; every encoded chunk goes to listener.onVoiceData. */
	public static synchronized boolean openAudioRecord(IVoiceIntercomListener listener, SAMPLE_PERSEC samplePerSec,
			BIT_PERSAMPLE bitPerSample, CHANNEL channel, AUDIO_ENC_TYPE encType) {
		// Only one recorder runs at a time, so any running one is stopped first.
		closeAudioRecord();
		// Any rate but 16000 becomes 8000 and any width but 8 bits becomes 16. channel is not
		// read; capture is always mono.
		AudioRecorder recorder = new AudioRecorder(listener,
				samplePerSec == SAMPLE_PERSEC.SAMPLE_PERSEC_16000 ? 16000 : 8000,
				bitPerSample == BIT_PERSAMPLE.BIT_PERSAMPLE_8 ? 8 : 16, encType);
		if (!recorder.start())
			return false;
		// Stored only after start succeeds, so closeAudioRecord never stops a recorder that failed
		// to start.
		m_audioRecorder = recorder;
		return true;
	}

	public static synchronized boolean closeAudioRecord() {
		if (m_audioRecorder == null)
			return false;
		m_audioRecorder.stop();
		m_audioRecorder = null;
		return true;
	}
}
