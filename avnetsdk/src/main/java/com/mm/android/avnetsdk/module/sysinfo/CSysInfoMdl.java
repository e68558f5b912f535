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
 * 系统信息功能模块类
 * Front end for system-info queries: it turns one AV_IN_SysInfo request into a device round trip
 * and hands the typed response to a per-type processor.
 */
public class CSysInfoMdl extends CFuncMdl {
	 	
	/**
	 * 获取设备系统信息
	 * @param hLoginID 设备句柄
	 * @param inParam 获取设备系统信息时传入的参数
	 * @param outParam 获取设备系统信息时输出的参数
	 * @return 
	 * <ul>
	 * <li>true : 命令发送成功
	 * <li>false : 命令发送失败
	 * </ul>
	 */
	 public boolean getSystemInfo(AV_HANDLE hLoginID, AV_IN_SysInfo inParam, AV_OUT_SysInfo outParam){
		 //参数正确性验证
		 if(hLoginID == null || !(hLoginID instanceof CDevice) || inParam == null || outParam == null){
			 // Reject a null or non-device handle and any null parameter before touching the
			 // device, so callers can read the cause from the last error.
			 CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			 return false;
		 }
		 //验证设备是否已经断开连接
		 CDevice device = (CDevice)hLoginID;
		 // A disconnected device cannot answer, so fail early with a distinct error instead of
		 // waiting for the timeout.
		 if(device.isDisConnect()){
			 CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			 return false;
		 }
		 
		 // Only the type and subtype go into the request; the value field is never copied into it.
		 SI_SystemInfoGetRequest sysInfoReqPDU = new SI_SystemInfoGetRequest();
		 //参数封装
		 {
			sysInfoReqPDU.m_nType = inParam.nType;
			sysInfoReqPDU.m_nSubType = inParam.nSubType;
		 }
		 
		 IPDU sysInfoRepPDU = null;
		 // The three lookups below must agree on nType. A type known to none of them gives
		 // OpType.NULL, a null response PDU and a null processor, and is refused as an illegal
		 // parameter before anything is sent.
		 // The operation type, response PDU and processor are all chosen by nType alone. A new
		 // type must be added to all three switches, or it gets a null response and processor.
		 OpType opType = getCorrespondingOpType(inParam.nType, inParam.nSubType, inParam.value);
		 sysInfoRepPDU = getCorrespondingResponsePDU(inParam.nType, inParam.nSubType, inParam.value);
		 IInfoProcessor infoProcessor = getCorrespondingInfoProcessor(inParam.nType, inParam.nSubType, inParam.value);
		 if(infoProcessor == null || sysInfoRepPDU == null){
			 CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			 return false;
		 }
		 //构造对象
		 COperate op = new COperate(opType);
		 op.setSRPDU(sysInfoReqPDU, sysInfoRepPDU);
		 // This waits up to the configured nWaitTime. Any non-zero result is reported as a timeout,
		 // whatever the cause.
		 // This call blocks for up to the configured wait time while the device fills the response
		 // PDU passed to setSRPDU.
		 int nRet = device.pushOperate(op, CManager.instance().getNetWorkParam().nWaitTime);
		 // Every non-zero result is reported as a timeout, whatever the actual cause.
		 if(nRet != 0){
			 CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			 return false;
		 }
		 // sysInfoRepPDU was filled in place by the completed operation. The processor casts it to
		 // its own response class.
		 // The processor reads the same response PDU that pushOperate filled, and copies it into
		 // outParam.
		 boolean bRet = infoProcessor.processPDU(sysInfoRepPDU, inParam, outParam);
		 return bRet;
	}
	 
	/**
	 * Maps the request type to its operation type. Unknown types fall back to OpType.NULL.
	 * The case list here must match the two methods below; nSubType and value are not used.
	 */
	private OpType getCorrespondingOpType(int nType, int nSubType,Object value){
		 OpType type = OpType.NULL;
		 switch(nType){
			 case 7:
				 type = OpType.REQ_SI_DEVICE_ID;
				 break;
			 case 8:
				 type = OpType.REQ_SI_DEVICE_VERSION;
				 break;
			 case 26:
				 type = OpType.REQ_SI_DEVICE_FUN_LIST;
				 break;
			 case 25:
				 type = OpType.REQ_SI_DEVICE_PICTURE;
				 break;
			 case 10:
				 type = OpType.REQ_SI_AUDIO_TALK_FORMAT;
				 break;
			 case 4:
				 type = OpType.REQ_SI_VIDEO_PROPERTY;
				 break;
			 case 32:
				 type = OpType.REQ_SI_FRONT_CAPTURE;
				 break;
			 default:
				 break;
		 }
		 return type;
	 }
	 
	 /**
	  * Chooses the decoder for the reply. Returns null for any type not listed here.
	  */
	 private IInfoProcessor getCorrespondingInfoProcessor(int nType, int nSubType,Object value){
		 IInfoProcessor infoProcessor = null;
		 switch(nType){
			 case 7:
				 infoProcessor = new DeviceIDProcessor();
				 break;
			 case 8:
				 infoProcessor = new DeviceVersionProcessor();
				 break;
			 case 26:
				 infoProcessor = new DeviceFunListProcessor();
				 break;
			 case 10:
				 infoProcessor = new TalkPropertyProcessor();
				 break;
			 case 4:
				 infoProcessor = new VideoPropertyProcessor();
				 break;
			 // Type 25 pairs a record-enable processor and response with the REQ_SI_DEVICE_PICTURE
			 // operation.
			 case 25:
				 infoProcessor = new RecordEnableProcessor();
				 break;
			 case 32:
				 infoProcessor = new FrontCaptureProcessor();
				 break;
			 default:
				 break;
		 }
		 return infoProcessor;
	 }
	 
	 /**
	  * Creates an empty response PDU of the class that matches the request type. Returns null for
	  * any type not listed here.
	  */
	 private IPDU getCorrespondingResponsePDU(int nType, int nSubType,Object value){
		 IPDU sysInfoRepPDU = null;
		 switch(nType){
			 case 7:
				 sysInfoRepPDU = new SI_DeviceIDResponse();
				 break;
			 case 8:
				 sysInfoRepPDU = new SI_DeviceVersionResponse();
				 break;
			 case 26:
				 sysInfoRepPDU = new SI_DeviceFunListResponse();
				 break;
			 case 10:
				 sysInfoRepPDU = new SI_TalkPropertyResponse();
				 break;
			 case 4:
				 sysInfoRepPDU = new SI_VideoPropertyResponse();
				 break;
			 case 25:
				 sysInfoRepPDU = new SI_RecordEnableResponse();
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
