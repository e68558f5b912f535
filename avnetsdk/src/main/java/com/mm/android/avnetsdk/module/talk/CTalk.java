package com.mm.android.avnetsdk.module.talk;

import com.mm.android.audiorecord.IVoiceIntercomListener;
import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.module.playback.PlayerState;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Talk;
import com.mm.android.avnetsdk.param.AV_OUT_Talk;
import com.mm.android.avnetsdk.protocolstack.AudioTalkDataRequest;
import com.mm.android.avnetsdk.protocolstack.AudioTalkDataSend;
import com.mm.android.avnetsdk.protocolstack.AudioTalkRequest;
import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.IPlayHandle;

/**
 * 该类实现语音对讲的主要功能
 * One talk session on a device. It sends the caller's microphone audio to the device and delivers
 * device audio either to a listener or to a local player.
 */
public class CTalk implements AV_HANDLE, IVoiceIntercomListener {
	//对讲设备
	private CDevice     m_device = null;
	//对讲参数
	private AV_IN_Talk  m_inParam = null;
	/**
	 * The player handle is opened only when the caller gives no data listener, so it stays null
	 * otherwise.
	 */
	//播放器标示
	private IPlayHandle m_hPlayHandle = null;
	private PlayerState m_playerState = PlayerState.Stop;
	// Guards m_playerState and the play handle; the state itself is reassigned, so it can't be
	// the lock.
	private final Object m_stateLock = new Object();
	
	/**
	 * The device sends requests for this talk session and hands its data to onData.
	 */
	public CTalk(CDevice device) {
		m_device = device;
	}
	
	/**
	 * The order matters: the device-side talk is started first, then the data channel, then local
	 * capture, and only then is playback opened.
	 */
	public boolean startTalk(AV_IN_Talk inParam, AV_OUT_Talk outParam) {
		boolean bRet = false;
		// This is kept for stopTalk, onData and onVoiceData, which all read it without a null
		// check, so none of them may run before startTalk.
		m_inParam = inParam;
		/*
		 * step 1, send talk request
		 */
		//发送开启音频的请求
		AudioTalkRequest atReq = new AudioTalkRequest();	
		atReq.m_bStart = true;
		atReq.m_nEncodeType = inParam.nEncodeType;
		COperate talkOp = new COperate(OpType.REQ_AUDIO_TALK);
		talkOp.setSendPDU(atReq);
		// Only a negative result counts as failure; any other value is accepted.
		int nRet = m_device.pushOperate(talkOp);
		// Only negative results fail these steps; they are reported as illegal-parameter errors.
		if(nRet < 0) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return bRet;
		}
		 
		/*
		 * step 2, send talk data request
		 */
		//发送开启音频捕获的请求
		AudioTalkDataRequest atdReq = new AudioTalkDataRequest();
		atdReq.m_bStart = true;
		atdReq.m_nChannelID = inParam.nChannelID;
		atdReq.m_nEncodeType = inParam.nEncodeType;
		COperate talkDataOp = new COperate();
		talkDataOp.setSendPDU(atdReq);
		nRet = m_device.pushOperate(talkDataOp);
		if(nRet < 0) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return bRet;
		}

		/*
		 * step 3, open audio record
		 */
		// Unsupported rates, bit depths and encodings fall back to the defaults in the helper
		// methods below, so this call never receives an unmapped value.
		bRet = AVPlaySDK.openAudioRecord(this, getSamplePerSecondEnum(inParam.nSamplesPerSecond), 
				getBitPerSampleEnum(inParam.nBitsPerSample), 
				AVPlaySDK.CHANNEL.CHANNEL_MONO, 
				getEncodeType(inParam.nEncodeType));
		// If opening the recorder fails, the two start requests already sent are not undone here.
		if(!bRet) {
			return bRet;
		}
		// The session is registered with the device only after recording opens.
		// The device now routes incoming talk data and disconnect events to this object.
		m_device.getOperateData().setTalk(this);
		
		/*
		 * step 4, play audio
		 */
		// Without a listener, received audio is played locally. With a listener, the raw data is
		// passed to the caller instead.
		if(inParam.dataListener == null) {
			bRet = false;
			m_hPlayHandle = AVPlaySDK.openStream(null, 500, 0, true, null);
			if(m_hPlayHandle == null) {
				// stopTalk undoes the earlier steps: it closes the recording and stops the
				// device's talk.
				m_playerState = PlayerState.Playing;
				stopTalk();
				return bRet;
			}
			
			bRet = AVPlaySDK.play(m_hPlayHandle, null, null);
			if(!bRet) {
				// stopTalk also closes the stream, so a failed start leaves no open stream or
				// recording behind.
				m_playerState = PlayerState.Playing;
				stopTalk();
				return bRet;
			}
			AVPlaySDK.openAudio(m_hPlayHandle);
		}
		// Set to Playing last, so onData drops data until every earlier step has succeeded.
		synchronized (m_stateLock) {
			m_playerState = PlayerState.Playing;
		}
		
		// If the stream open or play step fails, false is returned after stopTalk has undone the
		// earlier steps.
		return true;
	}
	
	public void stopTalk() {
		// Checking and setting the state together makes a second stopTalk call return at once.
		synchronized (m_stateLock) {
			// A second call, or a call after a failed start, returns here without sending any stop
			// commands.
			if(PlayerState.Stop == m_playerState) {
				return;
			}
			m_playerState = PlayerState.Stop;
		}
		
		/*
		 * step 1, close audio record
		 */
		// Local capture and playback are shut down before the stop requests go to the device.
		synchronized (m_stateLock) {
			AVPlaySDK.closeAudioRecord();
			
			/*
			 * step 2, close audio play
			 */
			if(m_inParam.dataListener == null) {
				// This re-enters the same monitor, which Java allows, since locks are reentrant.
				synchronized (m_stateLock) {
					m_playerState = PlayerState.Stop;
					AVPlaySDK.closeAudio(m_hPlayHandle);
					AVPlaySDK.stop(m_hPlayHandle);
					AVPlaySDK.closeStream(m_hPlayHandle);
				}
			}
		}
		
		/*
		 * step 3, send talk stop command
		 */
		//发送关闭音频的请求
		// The stop requests mirror the two start requests, with m_bStart set to false.
		AudioTalkRequest atReq = new AudioTalkRequest();	
		atReq.m_bStart = false;
		atReq.m_nEncodeType = m_inParam.nEncodeType;
		// Unlike the start request, the stop operations use the default op type and their results
		// are ignored.
		COperate talkStopOp = new COperate();
		talkStopOp.setSendPDU(atReq);
		m_device.pushOperate(talkStopOp);

		/*
		 * step 4, send talk data stop command
		 */
		//发送关闭音频捕获的请求
		AudioTalkDataRequest atdReq = new AudioTalkDataRequest();
		atdReq.m_bStart = false;
		atdReq.m_nChannelID = m_inParam.nChannelID;
		atdReq.m_nEncodeType = m_inParam.nEncodeType;
		COperate talkDataStopOp = new COperate();
		talkDataStopOp.setSendPDU(atdReq);
		m_device.pushOperate(talkDataStopOp);
	}

	/**
	 * 设备通过该接口将数据返回到上层业务
	 * Device audio callback. Data arriving while the state is Stop is dropped, and the return
	 * value is always 0.
	 */
	public int onData(byte[] buffer, int nOffset, int nBufLen) {
		// Data that arrives after stop, or before start completes, is dropped.
		synchronized (m_stateLock) {
			if(m_playerState != PlayerState.Stop) {
				//将设备返回的音频数据交给上层回调，或输入到播放库中进行播放
				if(m_inParam.dataListener != null) {
					m_inParam.dataListener.onData(this, buffer, nOffset, nBufLen, null, m_inParam.pUserParam);
				}
				else {
					AVPlaySDK.inputData(m_hPlayHandle, buffer, nOffset, nBufLen);
				}
			}
		}
		return 0;
	}

	/**
	 * 将语音采集库采集到的音频数据传递给设备
	 */
	@Override
	public void onVoiceData(byte[] voiceData, int nOffset, int nDataLength) {
		AudioTalkDataSend pdu = new AudioTalkDataSend();
		pdu.m_audioBuf = voiceData;
		pdu.m_nBufLen = nDataLength;
		pdu.m_nBufOffset = nOffset;
		// Outgoing voice always goes on channel 0, whatever nChannelID was used to start the
		// session.
		pdu.m_nChannel = 0;
		pdu.m_nEncodeType = m_inParam.nEncodeType;
		COperate op = new COperate();
		op.setSendPDU(pdu);
		
		// m_inParam is read above without a check, but m_device is checked here before sending.
		if(m_device != null) {
			m_device.pushOperate(op);
		}
	}
	
	/**
	 * Only 8000 and 16000 are recognised; any other rate maps to 8000.
	 * Only 16000 maps to itself; every other rate, including invalid ones, becomes 8000.
	 */
	private AVPlaySDK.SAMPLE_PERSEC getSamplePerSecondEnum(int nSamplePerSecond) {
		return (nSamplePerSecond == 8000) 
			   ? AVPlaySDK.SAMPLE_PERSEC.SAMPLE_PERSEC_8000
		       : ((nSamplePerSecond == 16000) ? AVPlaySDK.SAMPLE_PERSEC.SAMPLE_PERSEC_16000 : AVPlaySDK.SAMPLE_PERSEC.SAMPLE_PERSEC_8000);
	}
	
	/**
	 * Only 8 and 16 are recognised; any other value maps to 16 bits.
	 */
	private AVPlaySDK.BIT_PERSAMPLE getBitPerSampleEnum(int nBitPerSample) {
		AVPlaySDK.BIT_PERSAMPLE bitPerSample;
		// Any width other than 8 becomes 16 bits.
		switch(nBitPerSample) {
		case 8:
			bitPerSample = AVPlaySDK.BIT_PERSAMPLE.BIT_PERSAMPLE_8;
			break;
		case 16:
			bitPerSample = AVPlaySDK.BIT_PERSAMPLE.BIT_PERSAMPLE_16;
			break;
		default:
			bitPerSample = AVPlaySDK.BIT_PERSAMPLE.BIT_PERSAMPLE_16;
			break;
		}
		return bitPerSample;
	}
	
	/**
	 * Codes 1, 2 and 4 select PCM16, G711A and G711U. Any other code maps to PCM16.
	 */
	private AVPlaySDK.AUDIO_ENC_TYPE getEncodeType(int nType) {
		AVPlaySDK.AUDIO_ENC_TYPE encType;
		// Codes 2 and 4 select G.711 A-law and µ-law; code 1 and every unknown code fall back to
		// PCM16.
		switch(nType) {
		case 1:
			encType = AVPlaySDK.AUDIO_ENC_TYPE.AET_PCM16;
			break;
		case 2:
			encType = AVPlaySDK.AUDIO_ENC_TYPE.AET_G711A;
			break;
		case 4:
			encType = AVPlaySDK.AUDIO_ENC_TYPE.AET_G711U;
			break;
		default:
			encType = AVPlaySDK.AUDIO_ENC_TYPE.AET_PCM16;
			break;
		}
		return encType;
	}
	
	/**
	 * The device calls this on disconnect; the listener gets a false status along with the device
	 * handle.
	 */
	public void onDisConnect() {
		// This may be called before startTalk, so m_inParam is checked first.
		if(m_inParam != null && m_inParam.netWorkListener != null) {
			m_inParam.netWorkListener.onConnectStatus(this, false, m_device, null);
		}
	}
}
