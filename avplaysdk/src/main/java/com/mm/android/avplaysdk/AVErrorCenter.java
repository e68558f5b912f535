package com.mm.android.avplaysdk;

import android.util.Log;

/**
 * Reports the play SDK's errors: -1 snapshot not written, -4 no view listener, -7 snapshot folder
 * not created, -8 no external storage.
 */
public class AVErrorCenter {

	/**
	 * Only logs the code; nothing is stored or thrown.
	 */
	public static void put(int nErrCode) {
		Log.w("AVErrorCenter", "play sdk error " + nErrCode);
	}
}
