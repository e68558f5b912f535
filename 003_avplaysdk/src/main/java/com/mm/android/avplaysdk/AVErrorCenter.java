package com.mm.android.avplaysdk;

import android.util.Log;

/**
 * Keeps the last error code of the play SDK: -1 snapshot not written, -4 no view listener,
 * -7 snapshot folder not created, -8 no external storage.
 */
public class AVErrorCenter {
	private static int m_nLastError = 0;

	public static void put(int nErrCode) {
		m_nLastError = nErrCode;
		Log.w("AVErrorCenter", "play sdk error " + m_nLastError);
	}
}
