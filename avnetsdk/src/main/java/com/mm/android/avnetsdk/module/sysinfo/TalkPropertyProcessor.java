/*
 * Places the array of supported talk formats from the response into outParam.val; inParam is
 * ignored.
 */
package com.mm.android.avnetsdk.module.sysinfo;

import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.SI_TalkPropertyResponse;

/**
 * Type 10: val is the talk formats the device supports (AV_Audio_Format[]).
 */
public class TalkPropertyProcessor implements IInfoProcessor {

	@Override
	public boolean processPDU(IPDU sysInfoRepPDU, AV_IN_SysInfo inParam, AV_OUT_SysInfo outParam) {
		// The array reference is handed over as is, and any other PDU class fails the cast.
		outParam.val = ((SI_TalkPropertyResponse) sysInfoRepPDU).m_audioFormats;
		return true;
	}
}
