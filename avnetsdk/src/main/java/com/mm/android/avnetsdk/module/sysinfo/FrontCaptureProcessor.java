/*
 * Stores the front-capture support flag of the response in outParam.val, read back as a Boolean.
 */
package com.mm.android.avnetsdk.module.sysinfo;

import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.SI_FrontCaptureResponse;

/**
 * Type 32: val tells whether the device captures pictures (Boolean).
 */
public class FrontCaptureProcessor implements IInfoProcessor {

	@Override
	public boolean processPDU(IPDU sysInfoRepPDU, AV_IN_SysInfo inParam, AV_OUT_SysInfo outParam) {
		// Casts without checking, so the caller must pair type 32 with this response; success is
		// unconditional.
		outParam.val = ((SI_FrontCaptureResponse) sysInfoRepPDU).m_bSupport;
		return true;
	}
}
