/*
 * Tests login and logout against a device that StandInWorld serves from a one-line spec with user
 * admin, password secret, cameras A, B and C and protocol 5; the spec asks for port 0 and the port
 * actually used is read back with getPort. Each test builds its own world through startDevice, and
 * stopWorld stops it afterwards. Connection counts on the device side change asynchronously, so
 * checks on them go through waitFor polling instead of immediate asserts.
 */
package com.mm.android.avnetsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_Login_ErrorCode;
import com.mm.android.avnetsdk.param.AV_OUT_Login;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.DhDevice;
import standin.StandInWorld;

@RunWith(RobolectricTestRunner.class)
public class AVNetSDKTest {
	private StandInWorld world;

	private DhDevice startDevice(String extra) throws Exception {
		// extra is appended after the defaults; the tests pass protocol=6 or substream=0 through
		// it.
		world = new StandInWorld(Arrays.asList("server name=DVR kind=dh port=0 user=admin password=secret "
				+ "cameras=A,B,C devtype=51 protocol=5 session=77 " + extra)).start();
		return world.dhDevice("DVR");
	}

	@After
	public void stopWorld() {
		if (world != null)
			world.stop();
	}

	static AV_HANDLE login(int port, String password, AV_OUT_Login out) {
		AV_IN_Login in = new AV_IN_Login();
		in.strDevIP = "127.0.0.1";
		in.nDevPort = port;
		in.strUsername = "admin";
		in.strPassword = password;
		return AVNetSDK.AV_Login(in, out);
	}

	/**
	 * Polls every 50 ms for up to 100 tries, about 5 seconds, then asserts once more so that a
	 * timeout fails the test.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void loginGivesHandleAndChannelCount() throws Exception {
		DhDevice device = startDevice("");
		AV_OUT_Login out = new AV_OUT_Login();
		AV_HANDLE handle = login(device.getPort(), "secret", out);
		assertNotNull(handle);
		// The three cameras A, B and C in the spec give a channel count of 3.
		assertEquals(3, out.nChannelCount);
		assertEquals(5, out.nProtocolVersion);
		// The spec sets no substream key, and the handle is expected to report sub-stream support.
		assertTrue(((CDevice) handle).getSupportSub());
		AVNetSDK.AV_Logout(handle);
	}

	@Test
	public void wrongPasswordIsRefusedWithTheMappedError() throws Exception {
		DhDevice device = startDevice("");
		AV_OUT_Login out = new AV_OUT_Login();
		assertNull(login(device.getPort(), "wrong", out));
		// A refused login returns no handle, so the mapped code is read from CManager's last
		// error.
		assertEquals(AV_Login_ErrorCode.AV_Login_Error_Password, CManager.instance().getLastError());
		// The refused connection must also be closed on the device side.
		waitFor(() -> device.openConnections() == 0);
	}

	@Test
	public void nothingListeningIsAConnectError() throws Exception {
		int port;
		// Binding port 0 and then closing the socket leaves a local port that nothing listens on,
		// so the connect is refused.
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		AV_OUT_Login out = new AV_OUT_Login();
		assertNull(login(port, "secret", out));
		assertEquals(AV_Login_ErrorCode.AV_Login_Error_Connect, out.emErrorCode);
		assertEquals(AV_Login_ErrorCode.AV_Login_Error_Connect, CManager.instance().getLastError());
	}

	@Test
	public void logoutSendsLogoutAndClosesEveryConnection() throws Exception {
		DhDevice device = startDevice("");
		AV_HANDLE handle = login(device.getPort(), "secret", new AV_OUT_Login());
		// protocol 5: the main connection and one sub connection per channel and one more
		waitFor(() -> device.openConnections() == 5 && device.subConnections() == 4);
		AVNetSDK.AV_Logout(handle);
		// One logout must reach the device, and every connection must then be closed.
		waitFor(() -> device.logouts() == 1 && device.openConnections() == 0);

		// protocol 6: no sub connection, and the logout all the same
		world.stop();
		DhDevice v6 = startDevice("protocol=6");
		AV_HANDLE v6Handle = login(v6.getPort(), "secret", new AV_OUT_Login());
		// Checked right after login without waiting, since protocol 6 is expected to open no sub
		// connection at all.
		assertEquals(0, v6.subConnections());
		AVNetSDK.AV_Logout(v6Handle);
		waitFor(() -> v6.logouts() == 1 && v6.openConnections() == 0);
	}

	@Test
	public void deviceWithoutSubStreamIsMarked() throws Exception {
		DhDevice device = startDevice("substream=0");
		AV_HANDLE handle = login(device.getPort(), "secret", new AV_OUT_Login());
		// substream=0 in the spec turns sub-stream support off.
		assertFalse(((CDevice) handle).getSupportSub());
		AVNetSDK.AV_Logout(handle);
	}
}
