/*
 * Copies the serial-number string from a device-ID response into outParam.val, ignoring inParam.
 */
package com.mm.android.avnetsdk.module.sysinfo;

import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.SI_DeviceIDResponse;

/**
 * Type 7: val is the device's serial number (String).
 */
public class DeviceIDProcessor implements IInfoProcessor {

	@Override
	public boolean processPDU(IPDU sysInfoRepPDU, AV_IN_SysInfo inParam, AV_OUT_SysInfo outParam) {
		// The cast is unchecked, so the caller must pass the matching response type; the result is
		// always true.
		outParam.val = ((SI_DeviceIDResponse) sysInfoRepPDU).m_strDeviceID;
		return true;
	}
}
