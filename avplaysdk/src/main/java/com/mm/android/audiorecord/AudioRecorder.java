/*
 * start() sets up a mono AudioRecord and launches the capture thread; stop() joins that thread
 * before stopping and releasing the recorder, so it needs a successful start() first. Each chunk
 * covers 1/25 s at the effective bit depth, and the thread hands the listener either raw PCM or
 * one G.711 byte per 16-bit little-endian sample.
 */
package com.mm.android.audiorecord;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.mm.android.avplaysdk.AVPlaySDK.AUDIO_ENC_TYPE;

/**
 * Mono microphone capture on its own thread: each 40 ms chunk is encoded as asked (PCM, G.711 A-law
 * or u-law) and handed to the listener.
 */
public class AudioRecorder implements Runnable {
	private IVoiceIntercomListener m_listener;
	private int m_nSampleRate;
	private int m_nBits;
	private AUDIO_ENC_TYPE m_encType;
	private AudioRecord m_audioRecord = null;
	private Thread m_thread = null;
	private volatile boolean m_bStop = false;

	public AudioRecorder(IVoiceIntercomListener listener, int nSampleRate, int nBits, AUDIO_ENC_TYPE encType) {
		m_listener = listener;
		m_nSampleRate = nSampleRate;
		// G.711 encodes 16-bit samples.
		m_nBits = (encType == AUDIO_ENC_TYPE.AET_PCM16) ? nBits : 16;
		m_encType = encType;
	}

	public boolean start() {
		int nFormat = (m_nBits == 8) ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
		int nMinBuf = AudioRecord.getMinBufferSize(m_nSampleRate, AudioFormat.CHANNEL_IN_MONO, nFormat);
		if (nMinBuf <= 0)
			return false;
		try {
			m_audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, m_nSampleRate,
					AudioFormat.CHANNEL_IN_MONO, nFormat, Math.max(nMinBuf, getChunkSize() * 4));
			if (m_audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
			{
				m_audioRecord.release();
				return false;
			}
			m_audioRecord.startRecording();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Reset before the thread starts, so a recorder that was stopped can capture again.
		m_bStop = false;
		m_thread = new Thread(this);
		m_thread.start();
		return true;
	}

	public void stop() {
		m_bStop = true;
		try {
			// Blocks until the loop sees m_bStop, which can take up to one more read.
			m_thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		m_audioRecord.stop();
		m_audioRecord.release();
	}

	private int getChunkSize() {
		// 8000 Hz at 16 bits gives 8000 / 25 * 16 / 8 = 640 bytes.
		return m_nSampleRate / 25 * m_nBits / 8;
	}

	@Override
	public void run() {
		byte[] pcm = new byte[getChunkSize()];
		while (!m_bStop) {
			int nRead = m_audioRecord.read(pcm, 0, pcm.length);
			// A zero or error return from read is skipped, and the loop tries again until stopped.
			if (nRead <= 0)
				continue;
			if (m_encType == AUDIO_ENC_TYPE.AET_PCM16)
			{
				m_listener.onVoiceData(pcm, 0, nRead);
				continue;
			}
			// One output byte per two input bytes: 640 PCM bytes become 320 G.711 bytes, and an
			// odd last byte is dropped.
			byte[] out = new byte[nRead / 2];
			for (int i = 0; i < out.length; i++) {
				// Low byte first; the cast to short sign-extends, so bytes 0x00 0x80 give -32768.
				int nSample = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
				out[i] = (m_encType == AUDIO_ENC_TYPE.AET_G711A) ? linearToALaw(nSample) : linearToULaw(nSample);
			}
			m_listener.onVoiceData(out, 0, out.length);
		}
	}

	private static byte linearToALaw(int nSample) {
		int nSign = (nSample >= 0) ? 0x80 : 0;
		// Negative samples use -x-1 so that -32768 stays in range, and every magnitude is capped
		// at 32635.
		int nMag = Math.min((nSample >= 0) ? nSample : -nSample - 1, 32635);
		int nCode;
		if (nMag >= 256)
		{
			int nExp = 7;
			for (int nMask = 0x4000; (nMag & nMask) == 0; nMask >>= 1)
				nExp--;
			// The segment comes from the top set bit: for 1000 (0x3E8) nExp stops at 2, and nCode
			// is 0x20 | (1000 >> 5 & 0xF) = 0x2F.
			nCode = (nExp << 4) | ((nMag >> (nExp + 3)) & 0x0F);
		}
		else
		{
			// Below 256 the code is linear, so magnitude 100 gives 6.
			nCode = nMag >> 4;
		}
		// The sign bit is set for non-negative samples, and XOR with 0x55 inverts the even bits.
		return (byte) ((nSign | nCode) ^ 0x55);
	}

	private static byte linearToULaw(int nSample) {
		int nSign = (nSample < 0) ? 0x80 : 0;
		// Adds the 0x84 bias before finding the segment; capped magnitude plus bias is at most
		// 32767, so it stays under 0x8000.
		int nMag = Math.min((nSample < 0) ? -nSample : nSample, 32635) + 0x84;
		int nExp = 7;
		for (int nMask = 0x4000; (nMag & nMask) == 0 && nExp > 0; nMask >>= 1)
			nExp--;
		// The whole code is inverted: sample 0 gives magnitude 0x84, nExp 0 and mantissa 0, so the
		// byte is 0xFF.
		return (byte) ~(nSign | (nExp << 4) | ((nMag >> (nExp + 3)) & 0x0F));
	}
}
