/*
 * Plays PCM audio through an AudioTrack in stream mode. inputData stages incoming chunks until at
 * least 4096 bytes have gathered, then queues them as one block. A background thread, started by
 * playSound, drains that queue into the track. m_lstAudioData is shared by the feeding thread and
 * the play thread and is guarded by its own monitor in clearBuffer, inputData and run. stopSound
 * ends the thread before the track is stopped and released, and playSound calls stopSound before
 * building a new track.
 */
package com.mm.android.avplaysdk.render;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.ArrayList;
import java.util.List;

public class AudioRender implements Runnable
{
	/**
	 * Staging is flushed once it reaches 4096 bytes, so it holds at most 4095 bytes before a copy;
	 * any chunk of up to 1024 bytes therefore fits in these 5120.
	 */
	private static final int MAX_SMOOTH_BUF_LEN = 5120;
	private static final int MAX_SMOOTH_AUDIO_LEN = 4096;
	private AudioTrack m_audioTrack;
	private boolean m_bStop = false;
	private Thread m_audioPlayThread;
	private List<byte[]> m_lstAudioData;
	
	private byte[] m_smoothBuf = new byte[MAX_SMOOTH_BUF_LEN];		//播放声音前的缓冲buf

	
	private int m_nBufSize;
	
	/**
	 * Count of bytes currently staged in m_smoothBuf; it is reset to zero when they are queued or
	 * playback restarts.
	 */
	private int m_nCurAudioLen = 0;

	public AudioRender()
	{
		m_nBufSize = 0;
		m_audioTrack = null;
		m_lstAudioData = new ArrayList<byte[]>();
	}
	
	public void clearBuffer()
	{
		synchronized (m_lstAudioData)
		{
			m_lstAudioData.clear();
		}
	}
	
	/**
	 * Only 1 or 2 channels and 8 or 16 bits are accepted; anything else returns false before the
	 * current track is touched. Example: 2 channels, 16 bits and 44100 Hz give a stereo 16-bit
	 * track whose buffer is four times getMinBufferSize for that format.
	 */
	public boolean playSound(int nChannels, int nBitsPerSample, int nSamplesPerSecond)
	{
		int nAudioChannels = 0;
		int nAudioBits = 0;
		int nFrequency = 8000;
		
		if(nChannels == 1)	//单声道
			nAudioChannels = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		else if(nChannels == 2)
			nAudioChannels = AudioFormat.CHANNEL_CONFIGURATION_STEREO; 		//立体声
		else
			return false;
		
		if(nBitsPerSample == 8)
			nAudioBits = AudioFormat.ENCODING_PCM_8BIT;
		else if(nBitsPerSample == 16)
			nAudioBits = AudioFormat.ENCODING_PCM_16BIT;
		else
			return false;

		nFrequency = nSamplesPerSecond;
		// A track still playing is stopped and released before the new one is made.
		stopSound();
		m_nBufSize = AudioTrack.getMinBufferSize(nFrequency, nAudioChannels, nAudioBits) * 4;

		m_audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, nFrequency,
			nAudioChannels, nAudioBits, m_nBufSize,
			AudioTrack.MODE_STREAM);
		
		try {
			m_audioTrack.play();
			m_bStop = false;
			// Dropping queued and staged audio here keeps data from before the restart out of the
			// new track.
			m_lstAudioData.clear();
			m_nCurAudioLen = 0;
			
			// A Thread can be started only once. stopSound nulls this field, so each start
			// normally builds a fresh thread here.
			if (m_audioPlayThread == null) {
				m_audioPlayThread = new Thread(this);
			}
			
			m_audioPlayThread.start();
			return true;
		} catch (Exception e) {
	
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Returns false when there is no track. Otherwise it raises the stop flag and joins, so the
	 * play thread has left its write loop before the track it writes to is stopped and released.
	 */
	public boolean stopSound()
	{
		if(null == m_audioTrack)
			return false;
		if (m_audioPlayThread != null)
        {
            try
            {
                m_bStop = true;	//停止播放标志
            	m_audioPlayThread.join();

            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
		m_audioPlayThread = null;
		try {
			m_audioTrack.stop();
			m_audioTrack.release();
			m_audioTrack = null;
			m_lstAudioData.clear();
			m_nCurAudioLen = 0;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			m_audioTrack.release();
			m_audioTrack = null;
			m_lstAudioData.clear();
			return false;
		}
	}
	
	/**
	 * Returns -1 when no track exists, and 0 otherwise, whether or not a block was queued.
	 * Example: chunks of 1600 bytes stage 1600 and then 3200; the third brings the total to 4800,
	 * which reaches 4096, so one 4800-byte block is queued and staging restarts at zero.
	 */
	public int inputData(byte[] audioData, int nOffset, int nDataLen)
	{
		if(m_audioTrack == null)
			return -1;

		System.arraycopy(audioData, nOffset, m_smoothBuf, m_nCurAudioLen, nDataLen);
		m_nCurAudioLen += nDataLen;
		if(m_nCurAudioLen < MAX_SMOOTH_AUDIO_LEN)
			return 0;
		byte[] byAudioData = new byte[m_nCurAudioLen];
		System.arraycopy(m_smoothBuf, 0, byAudioData, 0, m_nCurAudioLen);

		synchronized (m_lstAudioData) {
			// If more than five blocks are waiting, all of them are dropped before the new one is
			// added. The queue therefore never exceeds six blocks, and stale audio is discarded
			// rather than played late.
			if (m_lstAudioData.size() > 5)
				m_lstAudioData.clear();

			m_lstAudioData.add(byAudioData);
			m_nCurAudioLen = 0;
		}

		return 0;
	}
	public short getVolume()
	{
		return 0;
	}
	
	public boolean setVolume(short nVolume)
	{
		return true;
	}
	
	/**
	 * Each pass copies the queue into a local list and empties the shared one under the lock, so
	 * inputData is not held up while AudioTrack.write blocks. The thread sleeps 5 ms when the
	 * queue was empty.
	 */
	@Override
	public void run() {
		
		List<byte[]> audioList = new ArrayList<byte[]>();	
		byte[] audioData = null;
		while (!m_bStop) {
			boolean bNoData = false;
			synchronized (m_lstAudioData) 
			{
				if(m_lstAudioData.size() == 0)
					bNoData = true;
				audioList.clear();
				for(byte[] data : m_lstAudioData)
				{
					audioList.add(data);
				}
				m_lstAudioData.clear();
			}
			if(bNoData)
			{
				try
				{
					Thread.sleep(5);
				}
				catch(InterruptedException ie)
				{
					ie.printStackTrace();
				}			
			}
			while (audioList.size() != 0) {
				audioData = audioList.get(0);
				audioList.remove(0);
				// The stop flag is checked before each block, so on stop the blocks left in the
				// local list are skipped.
				if(m_bStop)
					break;
				m_audioTrack.write(audioData, 0, audioData.length);
			}
			audioData = null;
		}
	}
}
