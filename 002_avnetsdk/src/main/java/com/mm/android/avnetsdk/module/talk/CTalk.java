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
import com.mm.android.avplaysdk.AVPlaySDK.AUDIO_ENC_TYPE;
import com.mm.android.avplaysdk.AVPlaySDK.BIT_PERSAMPLE;
import com.mm.android.avplaysdk.AVPlaySDK.CHANNEL;
import com.mm.android.avplaysdk.AVPlaySDK.SAMPLE_PERSEC;
import com.mm.android.avplaysdk.IPlayHandle;

/**
 * 该类实现语音对讲的主要功能
 */
public class CTalk implements AV_HANDLE,IVoiceIntercomListener{
	//对讲设备
	private CDevice m_device = null;
	//对讲参数
	private AV_IN_Talk m_inParam = null;
	/**
	 * The player handle is opened only when the caller gives no data listener, so it stays null
	 * otherwise.
	 */
	private IPlayHandle m_hPlayHandle = null;
	//播放器标示
	private PlayerState m_playerState = PlayerState.Stop;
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
	public boolean startTalk(AV_IN_Talk inParam, AV_OUT_Talk outParam){
		m_inParam = inParam;
		int nRet = 0;
		//发送开启音频的请求
		{
			AudioTalkRequest atReq = new AudioTalkRequest();
			atReq.m_bStart = true;
			atReq.m_nEncodeType = inParam.nEncodeType;
			COperate talkOp = new COperate(OpType.REQ_AUDIO_TALK);
			talkOp.setSendPDU(atReq);
			// Only a negative result counts as failure; any other value is accepted.
			nRet = m_device.pushOperate(talkOp);
			if(nRet < 0){
				CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
				return false;
			}
		}
		
		//发送开启音频捕获的请求
		{
			AudioTalkDataRequest atdReq = new AudioTalkDataRequest();
			atdReq.m_bStart = true;
			atdReq.m_nChannelID = inParam.nChannelID;
			atdReq.m_nEncodeType = inParam.nEncodeType;
			COperate talkDataOp = new COperate();
			talkDataOp.setSendPDU(atdReq);
			nRet = m_device.pushOperate(talkDataOp);
			if(nRet < 0){
				CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
				return false;
			}
		}
		
		// Unsupported rates, bit depths and encodings fall back to the defaults in the helper
		// methods below, so this call never receives an unmapped value.
		boolean bRet = AVPlaySDK.openAudioRecord(this, getSamplePerSecondEnum(inParam.nSamplesPerSecond), 
								getBitPerSampleEnum(inParam.nBitsPerSample), CHANNEL.CHANNEL_MONO, getEncodeType(inParam.nEncodeType));
		if(!bRet){
			return false;
		}
		// The device now routes incoming talk data and disconnect events to this object.
		m_device.getOperateData().setTalk(this);
		
		// Without a listener, received audio is played locally. With a listener, the raw data is
		// passed to the caller instead.
		if(inParam.dataListener == null){
			m_hPlayHandle = AVPlaySDK.openStream(null, 500, 0, true,null);
			if(m_hPlayHandle == null){
				return false;
			}
			bRet = AVPlaySDK.play(m_hPlayHandle, null, null);
			if(!bRet){
				// The stream is closed if play fails, so a failed start leaves no open stream
				// behind.
				AVPlaySDK.closeStream(m_hPlayHandle);
				return false;
			}
			AVPlaySDK.openAudio(m_hPlayHandle);
		}
		// Set to Playing last, so onData drops data until every earlier step has succeeded.
		synchronized(m_playerState){
			m_playerState = PlayerState.Playing;
		}
		return true;
	}
	
	public void stopTalk(){
		
		// Checking and setting the state together makes a second stopTalk call return at once.
		synchronized(m_playerState){
			if(PlayerState.Stop == m_playerState){
				return;
			}
			m_playerState = PlayerState.Stop;
		}
		
		// Local capture and playback are shut down before the stop requests go to the device.
		synchronized(m_playerState){
			AVPlaySDK.closeAudioRecord();
			if(m_inParam.dataListener == null){
				synchronized(m_playerState){
					m_playerState = PlayerState.Stop;
					AVPlaySDK.closeAudio(m_hPlayHandle);
					AVPlaySDK.stop(m_hPlayHandle);
					AVPlaySDK.closeStream(m_hPlayHandle);
				}
			}
		}
		//发送关闭音频的请求
		{
			// The stop requests mirror the two start requests, with m_bStart set to false.
			AudioTalkRequest atReq = new AudioTalkRequest();
			atReq.m_bStart = false;
			atReq.m_nEncodeType = m_inParam.nEncodeType;
			COperate talkStopOp = new COperate();
			talkStopOp.setSendPDU(atReq);
			m_device.pushOperate(talkStopOp);
		}
		//发送关闭音频捕获的请求
		{
			AudioTalkDataRequest atdReq = new AudioTalkDataRequest();
			atdReq.m_bStart = false;
			atdReq.m_nChannelID = m_inParam.nChannelID;
			atdReq.m_nEncodeType = m_inParam.nEncodeType;
			COperate talkDataStopOp = new COperate();
			talkDataStopOp.setSendPDU(atdReq);
			m_device.pushOperate(talkDataStopOp);
		}
	}

	/**
	 * 设备通过该接口将数据返回到上层业务
	 */
	public int onData(byte[] buffer, int nOffset, int nBufLen) {
		// Data that arrives after stop, or before start completes, is dropped.
		synchronized(m_playerState){
			if(m_playerState == PlayerState.Stop){
				return 0;
			}
			//将设备返回的音频数据交给上层回调，或输入到播放库中进行播放
			if(m_inParam.dataListener != null){
				m_inParam.dataListener.onData(this, buffer, nOffset, nBufLen, null, m_inParam.pUserParam);
			}else{
				AVPlaySDK.inputData(m_hPlayHandle, buffer, nOffset, nBufLen);
			}
			return 0;
		}
		
	}


	/**
	 * 将语音采集库采集到的音频数据传递给设备
	 */
	public void onVoiceData(byte[] voiceData, int nOffset, int nDataLength) {
		AudioTalkDataSend pdu = new AudioTalkDataSend();
		pdu.m_audioBuf = voiceData;
		pdu.m_nBufLen = nDataLength;
		pdu.m_nBufOffset = nOffset;
		// Outgoing voice always goes on channel 0, whatever channel was used to start the talk.
		pdu.m_nChannel = 0;
		pdu.m_nEncodeType = m_inParam.nEncodeType;
		COperate op = new COperate();
		op.setSendPDU(pdu);
		if(m_device != null){
			m_device.pushOperate(op);
		}	
	}
	
	/**
	 * Only 8000 and 16000 are recognised; any other rate maps to 8000.
	 */
	private SAMPLE_PERSEC getSamplePerSecondEnum(int nSamplePerSecond){
		if(nSamplePerSecond == 8000){
			return SAMPLE_PERSEC.SAMPLE_PERSEC_8000;
		}else if(nSamplePerSecond == 16000){
			return SAMPLE_PERSEC.SAMPLE_PERSEC_16000;
		}
		return SAMPLE_PERSEC.SAMPLE_PERSEC_8000;
	}
	
	/**
	 * Only 8 and 16 are recognised; any other value maps to 16 bits.
	 */
	private BIT_PERSAMPLE getBitPerSampleEnum(int nBitPerSample){
		switch(nBitPerSample){
		case 8:
			return BIT_PERSAMPLE.BIT_PERSAMPLE_8;
		case 16:
			return BIT_PERSAMPLE.BIT_PERSAMPLE_16;
		}
		return BIT_PERSAMPLE.BIT_PERSAMPLE_16;
	}
	
	/**
	 * Codes 1, 2 and 4 select PCM16, G711A and G711U. Any other code maps to PCM16.
	 */
	private AUDIO_ENC_TYPE getEncodeType(int nType){
		switch(nType){
			case 1:
				return AUDIO_ENC_TYPE.AET_PCM16;
			case 2:
				return AUDIO_ENC_TYPE.AET_G711A;
			case 4:
				return AUDIO_ENC_TYPE.AET_G711U;
		}
		return AUDIO_ENC_TYPE.AET_PCM16;	
	}
	
	/**
	 * The device calls this on disconnect; the listener gets a false status along with the device
	 * handle.
	 */
	public void onDisConnect(){
		if(m_inParam != null && m_inParam.netWorkListener != null){
			m_inParam.netWorkListener.onConnectStatus(this, false, m_device, null);
		}
	}
}
