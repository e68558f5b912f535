/*
 * Hands the record-enable object of the response to outParam.val by reference; no other parameter
 * is read.
 */
package com.mm.android.avnetsdk.module.sysinfo;

import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.SI_RecordEnableResponse;

/**
 * Type 25: val is the record-query ability (RecordEnable).
 */
public class RecordEnableProcessor implements IInfoProcessor {

	@Override
	public boolean processPDU(IPDU sysInfoRepPDU, AV_IN_SysInfo inParam, AV_OUT_SysInfo outParam) {
		// A response of any other class throws ClassCastException; otherwise the method returns
		// true.
		outParam.val = ((SI_RecordEnableResponse) sysInfoRepPDU).m_recordEnable;
		return true;
	}
}
