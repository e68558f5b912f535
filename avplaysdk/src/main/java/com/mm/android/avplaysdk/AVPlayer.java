package com.mm.android.avplaysdk;

import android.util.Log;

import com.mm.android.avplaysdk.nativeplayer.DHPlayer;
import com.mm.android.avplaysdk.render.AudioRender;
import com.mm.android.avplaysdk.render.IRenderListener;

/**
 * One native player: owns the DHPlayer handle, takes its render callbacks and hands them on to the
 * view, the play listener and the audio render.
 */
public class AVPlayer implements IPlayHandle, IRenderListener, IViewListener {
	private long m_lPlayer;
	private IPlayView m_playView = null;
	private IPlayListener m_playListener = null;
	private IInputDataListener m_inputListener;
	private AudioRender m_audioRender = new AudioRender();
	private boolean m_bPause = false;
	private boolean m_bWaitInput = false;	// the last inputData found the list full
	private int m_nWidth = 0;
	private int m_nHeight = 0;

	AVPlayer(long lPlayer, IInputDataListener inputListener) {
		m_lPlayer = lPlayer;
		m_inputListener = inputListener;
		// Registered at construction so callbacks reach this player from its first frame.
		DHPlayer.setRenderListener(m_lPlayer, this);
	}

	public long getNativePlayer() {
		return m_lPlayer;
	}

	boolean play(IPlayView playView, IPlayListener playListener) {
		// With a null view only sound plays. If init fails, no view is attached and false is
		// returned.
		if (playView != null)
		{
			if (!playView.init(this))
				return false;
			playView.setPlayer(this);
			playView.start();
		}
		m_playView = playView;
		m_playListener = playListener;
		// On failure the caller closes the stream, which releases the view.
		if (!DHPlayer.play(m_lPlayer, 0))
			return false;
		// The stream's owner starts sending once the player asks for data.
		if (m_inputListener != null)
			m_inputListener.notifyInputData(DHPlayer.getFrameListSize(m_lPlayer));
		return true;
	}

	boolean inputData(byte[] abyData, int nOffset, int nDataLen) {
		// The refusal is remembered so onListInfo asks for data again once there is room.
		if (DHPlayer.inputData(m_lPlayer, abyData, nOffset, nDataLen) == DHPlayer.SEND_DATA_LIST_FULL)
		{
			m_bWaitInput = true;
			return false;
		}
		return true;
	}

	void pause(boolean bPause) {
		// Only read by the callbacks here: while paused, no frame is rendered and audio data is
		// dropped.
		m_bPause = bPause;
	}

	boolean stop() {
		if (m_playView != null)
			m_playView.stop();
		return DHPlayer.stop(m_lPlayer);
	}

	boolean close() {
		if (m_playView != null)
			m_playView.uninit();
		// Cleared so that later video callbacks render nothing.
		m_playView = null;
		return DHPlayer.destroyPlayer(m_lPlayer);
	}

	boolean openAudio() {
		return DHPlayer.playSound(m_lPlayer);
	}

	boolean closeAudio() {
		DHPlayer.stopSound(m_lPlayer);
		// Native sound stops first, then the local track. The result is that of the track.
		return m_audioRender.stopSound();
	}

	@Override
	public void onVideoInfo(int nWidth, int nHeight, int nFPS, int nEncodeType, int nType) {
		if (nType == INFO_TYPE_NOT_SUPPORT_VIDEO_FORMAT)
		{
			if (m_playListener != null)
				m_playListener.onNotSupportStream(this);
			return;
		}
		// Width and height start at 0, so the first frame always reports a size change.
		if ((nWidth != m_nWidth || nHeight != m_nHeight) && m_playListener != null)
			m_playListener.onSolutionChanged(this, nWidth, nHeight);
		m_nWidth = nWidth;
		m_nHeight = nHeight;
		// Views pull the frame themselves; while paused no frame is taken, so the picture stands.
		if (nType == INFO_TYPE_FRAME_UPDATE && !m_bPause && m_playView != null)
			m_playView.render();
	}

	@Override
	public void onAudioInfo(int nChannels, int nBitsPerSample, int nSamplesPerSecond) {
		// Each audio info rebuilds the track, since playSound stops any previous one.
		m_audioRender.playSound(nChannels, nBitsPerSample, nSamplesPerSecond);
	}

	@Override
	public void onAudioData(byte[] audioData, int nOffset, int nDataLen) {
		// Audio arriving while paused is dropped, not buffered.
		if (!m_bPause)
			m_audioRender.inputData(audioData, nOffset, nDataLen);
	}

	@Override
	public void onListInfo(int nVideoTotal) {
		// Data is asked for again once a refused input has room, and when the list runs empty.
		if (m_inputListener != null && (m_bWaitInput || nVideoTotal == 0))
		{
			m_bWaitInput = false;
			m_inputListener.notifyInputData(nVideoTotal);
		}
	}

	@Override
	public void onLostFrame() {
		if (m_playListener != null)
			m_playListener.onLostFrame(this);
	}

	@Override
	public void onPlayPosition(int nCurrentTime) {
		// Start and end times are always passed as 0.
		if (m_playListener != null)
			m_playListener.onPlayPosition(this, 0, 0, nCurrentTime);
	}

	@Override
	public int onViewMessage(int nMsg, IPlayView view, int nParam) {
		// View messages, including out-of-memory (1), are only logged.
		Log.w("AVPlayer", "view message " + nMsg);
		return 0;
	}
}
