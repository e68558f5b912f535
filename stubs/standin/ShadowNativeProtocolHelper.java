/*
 * Stand-in (not product code) for the native library NativeProtocolHelper, which can't be had:
 * a Robolectric shadow of the natives that a job reaches.
 */
package standin;

import com.mm.android.avnetsdk.protocolstack.NativeProtocolHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeProtocolHelper.class)
public class ShadowNativeProtocolHelper {

	/** No library to load. */
	@Implementation
	protected static void __staticInitializer__() {
	}

	/** Reads the stream mask (1 main, 2 sub) that the device put first in its capability answer. */
	@Implementation
	protected static int getExtStream(byte[] data, int[] scope) {
		return data.length < 4 ? 0 : DhDevice.leInt(data, 0);
	}
}
