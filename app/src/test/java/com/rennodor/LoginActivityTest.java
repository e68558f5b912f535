/*
 * Robolectric tests of login and the menu, run against a center with two accounts, two devices and
 * one site. Each test fills the login fields and clicks login, waits for the menu intent and
 * builds MenuActivity from it, and back() returns to the login screen. They check the defaults,
 * which devices and cameras an account sees, the failure toasts and the account remembered in the
 * database. They also check link counts on the center and a device, and that leaving ends the
 * process, which exitStatusOf catches by turning System.exit into an exception.
 */
package com.rennodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.rennodor.activities.FilePlayActivity;
import com.rennodor.activities.LoginActivity;
import com.rennodor.activities.MPClientApplication;
import com.rennodor.activities.MenuActivity;
import com.rennodor.activities.PlayActivity;
import com.rennodor.activities.RemotePlayActivity;
import com.rennodor.activities.R;
import com.rennodor.mgr.LoginAccountInfoMgr;
import com.rennodor.tools.DevInfo;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.security.Permission;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.DhDevice;

/** The login screen and the menu. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {

	@Before
	public void startWorld() throws Exception {
		// port=0 lets each server take a free port; the tests read the real ones back through
		// centerPort and world.dhDevice.
		startWorld("center port=0",
				"account name=super password=pw maxvideo=4 imagelevel=1 research=1 cameras=*",
				"account name=guest password=gp maxvideo=1 imagelevel=0 research=0 cameras=DVR:1",
				"server name=NVR kind=pcdvr port=0 user=admin password=admin cameras=Lobby,Hall sites=-,SiteA",
				"server name=DVR kind=dh port=0 user=admin password=admin cameras=Gate,Yard protocol=5",
				"site name=SiteA port=0 user=relay password=relay");
	}

	private static String text(LoginActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Back from the menu to the login screen. */
	private void back(ActivityController<MenuActivity> menu) {
		menu.get().onBackPressed();
		// The controllers drive the menu to destroyed and the login screen back to resumed, which
		// the back press alone doesn't do here.
		menu.pause().stop().destroy();
		login.restart().resume();
	}

	@Test
	public void firstStartShowsDefaultPortAndAccount() {
		LoginActivity activity = openLogin();
		// With nothing in the database the screen shows its defaults.
		assertEquals("4601", text(activity, R.id.login_port));
		assertEquals("super", text(activity, R.id.login_account));
		assertEquals("", text(activity, R.id.login_pwd));
	}

	@Test
	public void goodLoginOpensMenuWithTheCamerasTheAccountMaySee() throws Exception {
		openLogin();
		MenuActivity menu = logInToMenu("guest", "gp", false).get();

		ListAdapter rows = menu.getListView().getAdapter();
		// Four rows, named from module_array in the same order.
		assertEquals(4, rows.getCount());
		String[] names = app.getResources().getStringArray(R.array.module_array);
		for (int i = 0; i < 4; i++)
			assertEquals(names[i], ((Map<?, ?>) rows.getItem(i)).get("module_name"));

		// guest may see camera 1 of DVR only: NVR, with no visible camera, is left out
		assertEquals(1, app.mMapDevInfoMgr.size());
		DevInfo dvr = app.getDevInfoFromMap("DVR");
		assertEquals(app.getString(R.string.dev_type_dhdev), dvr.getDevType());
		assertEquals(1, dvr.getTotalCamNum());
		assertEquals("Yard", dvr.getCameraDesList()[0]);
		// The index keeps the device's own numbering: Yard is camera 1 of DVR, held as the only
		// entry, at position 0.
		assertEquals(1, dvr.getCameraIndex()[0]);
		assertEquals(world.dhDevice("DVR").getPort(), dvr.getLoginPort());
		assertTrue(app.mMapSiteInfoMgr.containsKey("SiteA"));
		assertEquals(1, app.mCenterInfo.userRight.nMaxVideoNum);
		// This throws NotSerializableException if anything reachable from mCenterInfo can't be
		// serialized.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(app.mCenterInfo);	// as a parcelled Bundle does
	}

	@Test
	public void wrongPasswordShowsLoginFail() throws Exception {
		openLogin();
		logIn(centerPort(), "super", "wrong", false);
		waitForToast(R.string.login_fail);
		assertNull(shadowOf(login.get()).getNextStartedActivity());
	}

	@Test
	public void noCenterAtTheAddressShowsTryAgain() throws Exception {
		int port;
		// Binding port 0 and closing the socket gives a port that nothing listens on.
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		openLogin();
		logIn("99999999999", "super", "pw", false);		// no port at all
		waitForToast(R.string.login_try_again);
		// Clearing the first toast means the wait below can only match a new one.
		ShadowToast.reset();
		logIn(String.valueOf(port), "super", "pw", false);
		waitForToast(R.string.login_try_again);
	}

	@Test
	public void lastSuccessfulAccountIsShownAtTheNextStart() throws Exception {
		openLogin();
		back(logInToMenu("guest", "gp", false));
		// a second login in the same run, with another account, is the one remembered
		back(logInToMenu("super", "pw", true));
		restartApp();
		LoginActivity next = openLogin();
		assertEquals("127.0.0.1", text(next, R.id.login_server_name));
		assertEquals(centerPort(), text(next, R.id.login_port));
		assertEquals("super", text(next, R.id.login_account));
		// keep was checked at the last login, so the password is filled in too.
		assertEquals("pw", text(next, R.id.login_pwd));
		assertTrue(((CheckBox) next.findViewById(R.id.login_keep_pwd)).isChecked());

		// without "keep" the password is not shown
		back(logInToMenu("guest", "gp", false));
		restartApp();
		LoginActivity third = openLogin();
		assertEquals("guest", text(third, R.id.login_account));
		assertEquals("", text(third, R.id.login_pwd));
	}

	/** What the application's onCreate reads at a new start. */
	private void restartApp() {
		// A fresh manager drops what the running app holds in memory, so only what was saved in
		// the database can show.
		app.mAccountInfoMgr = new LoginAccountInfoMgr();
		app.mAccountInfoMgr.readAccountInfoFromDB(app);
	}

	@Test
	public void backFromMenuStopsTheLinkAndALaterFailureStillShows() throws Exception {
		openLogin();
		ActivityController<MenuActivity> menu = logInToMenu("super", "pw", false);
		// Exactly one link to the center while the menu is open; the wait below allows it to close
		// after back returns.
		assertEquals(1, world.center().openLinks());
		back(menu);
		waitFor(() -> world.center().openLinks() == 0);

		// The same login screen must still report a failure after the earlier link was stopped.
		logIn(centerPort(), "super", "wrong", false);
		waitForToast(R.string.login_fail);
	}

	/** Runs the action and gives the status it ends the process with. */
	private static int exitStatusOf(Runnable action) {
		int[] exitStatus = { -1 };
		SecurityManager previous = System.getSecurityManager();
		// Every permission is allowed except exit, which records its status and throws; the
		// previous manager is restored in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus[0] = status;
				throw new SecurityException("exit");
			}
		});
		try {
			action.run();
			// Reached only if the action returns without exiting; fail's AssertionError is not a
			// SecurityException, so it isn't caught below.
			fail("the process goes on");
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(previous);
		}
		return exitStatus[0];
	}

	@Test
	public void backFromTheLoginScreenEndsTheProcess() {
		openLogin();
		// Destroying the login screen must end the process with status 0.
		assertEquals(0, exitStatusOf(() -> login.pause().stop().destroy()));
	}

	@Test
	public void menuRowsOpenLiveRemoteAndLocalPlayback() throws Exception {
		openLogin();
		MenuActivity menu = logInToMenu("super", "pw", false).get();
		Class<?>[] screens = { PlayActivity.class, RemotePlayActivity.class, FilePlayActivity.class };
		// Rows 0 to 2 open the three screens in the array's order; row 3, exit, is tested below.
		for (int row = 0; row < 3; row++) {
			shadowOf(menu.getListView()).performItemClick(row);
			assertEquals(screens[row].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void exitRowLogsOutStopsTheLinkAndEndsTheProcess() throws Exception {
		openLogin();
		MenuActivity menu = logInToMenu("super", "pw", false).get();
		DhDevice dvr = world.dhDevice("DVR");
		// Connecting to DVR first gives exit a device link to log out.
		assertTrue(app.connectDev(app.getDevInfoFromMap("DVR")));
		assertTrue(dvr.openConnections() > 0);

		assertEquals(0, exitStatusOf(() -> shadowOf(menu.getListView()).performItemClick(3)));
		assertEquals(-1, MPClientApplication.mCurPage);
		// The device entries stay in the map, and only their online flag is cleared.
		assertNotNull(app.getDevInfoFromMap("DVR"));
		assertFalse(app.getDevInfoFromMap("DVR").isR_OnlineStatus());
		// The device sees one logout and both device and center links end, possibly after exit has
		// returned, hence the wait.
		waitFor(() -> dvr.logouts() == 1 && dvr.openConnections() == 0 && world.center().openLinks() == 0);
	}
}
