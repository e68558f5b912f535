package com.mm.android.avnetsdk.module;

import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;

/**
 * Base of the SDK's function modules.
 */
public class CFuncMdl {
	/**
	 * Sends the request and waits up to nWaitTime ms for its reply.
	 * @return 0 when the reply came, non-zero otherwise
	 */
	public int pushOperate(CDevice device, COperate operate, int nWaitTime) {
		// The device's result code is returned unchanged.
		return device.pushOperate(operate, nWaitTime);
	}
}
