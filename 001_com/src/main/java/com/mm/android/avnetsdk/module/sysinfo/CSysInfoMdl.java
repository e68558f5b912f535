package com.mm.android.avnetsdk.module.sysinfo;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.SI_DeviceFunListResponse;
import com.mm.android.avnetsdk.protocolstack.SI_DeviceIDResponse;
import com.mm.android.avnetsdk.protocolstack.SI_DeviceVersionResponse;
import com.mm.android.avnetsdk.protocolstack.SI_FrontCaptureResponse;
import com.mm.android.avnetsdk.protocolstack.SI_RecordEnableResponse;
import com.mm.android.avnetsdk.protocolstack.SI_SystemInfoGetRequest;
import com.mm.android.avnetsdk.protocolstack.SI_TalkPropertyResponse;
import com.mm.android.avnetsdk.protocolstack.SI_VideoPropertyResponse;

/**
 * Front end for system-info queries: it turns one AV_IN_SysInfo request into a device round trip
 * and hands the typed response to a per-type processor.
 */
public class CSysInfoMdl extends CFuncMdl {
	
	public boolean getSystemInfo(AV_HANDLE hLoginID, AV_IN_SysInfo inParam, AV_OUT_SysInfo outParam) {
		if(null == hLoginID || (!(hLoginID instanceof CDevice))) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		else if(null == inParam || null == outParam) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		CDevice device = (CDevice) hLoginID;
		if(device.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return false;
		}
	    SI_SystemInfoGetRequest  sysInfoReqPDU = new SI_SystemInfoGetRequest();
	    sysInfoReqPDU.m_nType = inParam.nType;
	    sysInfoReqPDU.m_nSubType = inParam.nSubType;
	    
	    // The three lookups below must agree on nType. A type known to none of them gives
	    // OpType.NULL, a null response PDU and a null processor, so the final processPDU call
	    // throws.
	    OpType opType = getCorrespondingOpType(inParam.nType, inParam.nSubType, inParam.value);
	    IPDU sysInfoRepPDU = getCorrespondingResponsePDU(inParam.nType, inParam.nSubType, inParam.value);
	    IInfoProcessor infoProcessor = getCorrespondingInfoProcessor(inParam.nType, inParam.nSubType, inParam.value);
		
	    COperate op = new COperate(opType);
	    op.setSRPDU(sysInfoReqPDU, sysInfoRepPDU);
	    // This waits up to the configured nWaitTime. Any non-zero result is reported as a timeout,
	    // whatever the cause.
	    int nRet = device.pushOperate(op, CManager.instance().getNetWorkParam().nWaitTime);
	    if(nRet != 0) {
	    	CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
	    	return false;
	    }
	    // sysInfoRepPDU was filled in place by the completed operation. The processor casts it to
	    // its own response class.
	    return infoProcessor.processPDU(sysInfoRepPDU, inParam, outParam);
	}
	/**
	 * The case list here must match the two methods below; nSubType and value are not used.
	 */
	private OpType getCorrespondingOpType(int nType, int nSubType, Object value) {
		OpType op = OpType.NULL;
	    switch(nType) {
	    case 4:
	    	op = OpType.REQ_SI_VIDEO_PROPERTY;
	    	break;
	    case 7:
	    	op = OpType.REQ_SI_DEVICE_ID;
	    	break;
	    case 8:
	    	op = OpType.REQ_SI_DEVICE_VERSION;
	    	break;
	    case 10:
	    	op = OpType.REQ_SI_AUDIO_TALK_FORMAT;
	    	break;
	    case 25:
	    	op = OpType.REQ_SI_DEVICE_PICTURE;
	    	break;
	    case 26:
	    	op = OpType.REQ_SI_DEVICE_FUN_LIST;
	    	break;
	    case 32:
	    	op = OpType.REQ_SI_FRONT_CAPTURE;
	    	break;

	    default:
	    	break;
	    }
	    return op;
	}
	private IInfoProcessor getCorrespondingInfoProcessor(int nType, int nSubType, Object value) {
		IInfoProcessor infoProcessor = null;
	    switch(nType) {
	    case 4:
	    	infoProcessor = new VideoPropertyProcessor();
	    	break;
	    case 7:
	    	infoProcessor = new DeviceIDProcessor();
	    	break;
	    case 8:
	    	infoProcessor = new DeviceVersionProcessor();
	    	break;
	    case 10:
	    	infoProcessor = new TalkPropertyProcessor();
	    	break;
	    // Type 25 pairs a record-enable processor and response with the REQ_SI_DEVICE_PICTURE
	    // operation.
	    case 25:
	    	infoProcessor = new RecordEnableProcessor();
	    	break;
	    case 26:
	    	infoProcessor = new DeviceFunListProcessor();
	    	break;
	    case 32:
	    	infoProcessor = new FrontCaptureProcessor();
	    	break;

	    default:
	    	break;
	    }
	    return infoProcessor;
	}
	private IPDU getCorrespondingResponsePDU(int nType, int nSubType, Object value) {
		IPDU sysInfoRepPDU = null;
	    switch(nType) {
	    case 4:
		    sysInfoRepPDU = new SI_VideoPropertyResponse();
	    	break;
	    case 7:
	    	sysInfoRepPDU = new SI_DeviceIDResponse();
	    	break;
	    case 8:
	    	sysInfoRepPDU = new SI_DeviceVersionResponse();
	    	break;
	    case 10:
	    	sysInfoRepPDU = new SI_TalkPropertyResponse();
	    	break;
	    case 25:
	    	sysInfoRepPDU = new SI_RecordEnableResponse();
	    	break;
	    case 26:
	    	sysInfoRepPDU = new SI_DeviceFunListResponse();
	    	break;
	    case 32:
	    	sysInfoRepPDU = new SI_FrontCaptureResponse();
	    	break;
	    default:
	    	break;
	    }
	    return sysInfoRepPDU;
	}
}
