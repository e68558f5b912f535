/*
 * Writes the response's video-standard number into outParam.val, which holds it as an Integer.
 */
package com.mm.android.avnetsdk.module.sysinfo;

import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.SI_VideoPropertyResponse;

/**
 * Type 4: val is the video standard (Integer, 0 PAL, 1 NTSC).
 */
public class VideoPropertyProcessor implements IInfoProcessor {

	@Override
	public boolean processPDU(IPDU sysInfoRepPDU, AV_IN_SysInfo inParam, AV_OUT_SysInfo outParam) {
		// The caller must supply the matching response, since the cast is unchecked; it always
		// returns true.
		outParam.val = ((SI_VideoPropertyResponse) sysInfoRepPDU).m_nVideoStandard;
		return true;
	}
}
