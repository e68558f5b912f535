/*
 * Copies one field of a device function-list response into the sysinfo output, choosing it by
 * whether the request carried a value.
 */
package com.mm.android.avnetsdk.module.sysinfo;

import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.SI_DeviceFunListResponse;

public class DeviceFunListProcessor implements IInfoProcessor{

	@Override
	public boolean processPDU(IPDU sysInfoRepPDU, AV_IN_SysInfo inParam,
			AV_OUT_SysInfo outParam) {
		// The caller must pass an SI_DeviceFunListResponse, or this cast throws
		// ClassCastException.
		SI_DeviceFunListResponse pdu = (SI_DeviceFunListResponse)sysInfoRepPDU;
		// A null request value selects m_bHighVersion; any non-null value selects mFunMap.
		if(inParam.value == null) {
			outParam.val = pdu.m_bHighVersion;
		}
		else {
			outParam.val = pdu.mFunMap;
		}
		return true;
	}

}
