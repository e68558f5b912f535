package com.mm.android.avnetsdk.module.sysinfo;

import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.protocolstack.IPDU;

/**
 * Turns the response of one system-info type into AV_OUT_SysInfo.val.
 */
public interface IInfoProcessor {
	/**
	 * The PDU must be the response class paired with inParam.nType. The implementations cast it
	 * without checking.
	 */
	public boolean processPDU(IPDU sysInfoRepPDU, AV_IN_SysInfo inParam, AV_OUT_SysInfo outParam);
}
