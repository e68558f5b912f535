/*
 * Robolectric tests that drive the live view in PlayActivity against the world that startWorld
 * builds before each test: a centre, accounts, pcdvr and dh servers, a site and PTZ presets.
 * openLive logs in with an account and opens the activity. play and playInto then pick a server
 * and camera in the DeviceListActivity tab and press Play. Frames and server events arrive on
 * other threads, so each check waits with waitFor on what the app shows (window(n), screens[n],
 * toasts, alerts, list rows) or what the servers report (streams, sessions, logins, outputs). In
 * stream names such as "NVR:1:0", the last field is 0 for the main stream and 1 for the sub
 * stream, as the sub-stream tests show.
 */
package com.rennodor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.rennodor.activities.DOControlActivity;
import com.rennodor.activities.DeviceListActivity;
import com.rennodor.activities.PlayActivity;
import com.rennodor.activities.PtzControlActivity;
import com.rennodor.activities.R;
import com.rennodor.tools.BMPImage;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.DhDevice;
import standin.Frames;
import standin.Ptz;

/** Live view of pcdvr servers and sites, from the menu's first row. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayActivityTest extends AppTestBase {
	/**
	 * Controller of the activity under test. openLive sets it, and the tests use it for
	 * configuration changes and lifecycle steps, so it is null until openLive runs.
	 */
	private ActivityController<PlayActivity> live;

	@Before
	public void startWorld() throws Exception {
		// Account "one" may show one window and only the listed cameras, so its NVR list starts at
		// Hall, channel 1. Account "none" sees only Gone:0, whose server starts offline. Vault's
		// imagelevel of 2 is above every account's 1. Locked and DVRX have a devpassword that
		// differs from their password, so logins to them fail. NVR's third camera belongs to
		// SiteA, and its two outputs start at states 0 and 1. NVR channel 0 has presets 3 (Gate)
		// and 5 (Yard).
		startWorld("center port=0",
				"account name=super password=pw maxvideo=4 imagelevel=1 research=1 cameras=*",
				"account name=one password=pw maxvideo=1 imagelevel=1 research=0 cameras=NVR:1,NVR:2,Vault:0,DVR:0,DVR:2",
				"account name=none password=pw maxvideo=4 imagelevel=1 research=0 cameras=Gone:0",
				"server name=NVR kind=pcdvr port=0 user=admin password=admin cameras=Lobby,Hall,Door sites=-,-,SiteA dos=Siren,Light dostates=0,1",
				"server name=Annex kind=pcdvr port=0 user=admin password=admin cameras=Dock",
				"server name=DVR kind=dh port=0 user=admin password=admin cameras=Gate,Yard,Dock protocol=5",
				"server name=DVRX kind=dh port=0 user=admin password=admin devpassword=other cameras=Pier protocol=5",
				"server name=Vault kind=pcdvr port=0 user=admin password=admin cameras=Safe imagelevel=2",
				"server name=Locked kind=pcdvr port=0 user=admin password=admin devpassword=other cameras=Gate",
				"server name=Gone kind=pcdvr port=0 user=admin password=admin cameras=Pier online=0",
				"site name=SiteA port=0 user=relay password=relay",
				"preset server=NVR channel=0 no=3 name=Gate pan=30 tilt=-20 zoom=2",
				"preset server=NVR channel=0 no=5 name=Yard pan=-40 tilt=10 zoom=1");
	}

	private void openLive(String account) throws Exception {
		// Row 0 of the menu is the live view, opened as the given account.
		Intent intent = menuRow(account, 0);
		// the tabs are activities that LocalActivityManager launches through the ActivityThread,
		// which on SDK 35 first asks the SDK sandbox, a service Robolectric's host lacks: that
		// check's flag is turned off
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		// The flag has to be replaced before buildActivity, because setup already launches the tab
		// activities.
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		Field featureFlags = Flags.class.getDeclaredField("FEATURE_FLAGS");
		featureFlags.setAccessible(true);
		// FEATURE_FLAGS is static, so set takes a null receiver.
		featureFlags.set(null, flags);
		// setup takes the activity through create, start and resume, so its windows and tabs exist
		// from here on.
		live = Robolectric.buildActivity(PlayActivity.class, intent).setup();
		// The windows exist only after setup, which is why window(n) and screens[n] are hooked up
		// here and not earlier.
		watchWindows(live.get());
	}

	/** A swipe to the left on the window in the one-window layout. */
	private void swipeLeft() {
		// The second values step 0, 20, 40 and the third falls 300, 150, 10, which makes one fast
		// leftward move finished by the UP.
		touch(0, event(MotionEvent.ACTION_DOWN, 0, 300), event(MotionEvent.ACTION_MOVE, 20, 150),
				event(MotionEvent.ACTION_UP, 40, 10));
		// Robolectric's ViewFlipper shows the next view without the animation that a phone runs
		ViewFlipper flipper = (ViewFlipper) live.get().findViewById(R.id.flipper);
		// Running the in-animation by hand and advancing the main looper past its length lets
		// whatever the activity does when the animation ends run before the test checks the new
		// camera.
		flipper.getCurrentView().startAnimation(flipper.getInAnimation());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	private static List<String> rows(int listId, String key) {
		// Each row of these adapters is a map, and key picks one column from it. Names come back
		// in adapter order, so callers sort them wherever that order is not fixed.
		ListAdapter adapter = ((ListView) DeviceListActivity.instance.findViewById(listId)).getAdapter();
		List<String> names = new ArrayList<>();
		for (int row = 0; row < adapter.getCount(); row++)
			names.add((String) ((Map<?, ?>) adapter.getItem(row)).get(key));
		return names;
	}

	private static void chooseServer(String server) {
		DeviceListActivity devices = DeviceListActivity.instance;
		// The server has to be in the list: when it is absent, indexOf gives -1 and that becomes
		// the clicked position.
		shadowOf((ListView) devices.findViewById(R.id.server_list)).performItemClick(rows(R.id.server_list, "server").indexOf(server));
	}

	/** Picks the server and the camera at that place in the device list and presses Play. */
	private void play(String server, int cameraRow, boolean subStream) {
		DeviceListActivity devices = DeviceListActivity.instance;
		// The server is chosen first because the camera list, and so what cameraRow means, depends
		// on it.
		chooseServer(server);
		shadowOf((ListView) devices.findViewById(R.id.camera_list)).performItemClick(cameraRow);
		CheckBox sub = (CheckBox) devices.findViewById(R.id.checkSubStream);
		// The box is clicked only when its state differs from subStream, because a click toggles
		// it.
		if (sub.isChecked() != subStream)
			sub.performClick();
		// The same button stops the selected window when it is already playing, as the stop tests
		// use it.
		devices.findViewById(R.id.VideoPlay).performClick();
	}

	/** Plays and waits until the window shows that camera's frames. */
	private void playInto(int wnd, String server, int cameraRow, int channel, boolean subStream) throws Exception {
		play(server, cameraRow, subStream);
		// channel is the camera's channel on the server, not its row. For account "one", row 0 on
		// NVR is channel 1, so the expected colour is that of NVR channel 1.
		int colour = Frames.colour(server, channel);
		// Waiting for the colour as well as isPlaying makes sure this camera's frames have been
		// drawn, and not only that playing has started.
		waitFor(() -> window(wnd).isPlaying() && screens[wnd].colour() == colour);
	}

	@Test
	public void deviceListShowsOnlineServersAndTheCamerasTheAccountMaySee() throws Exception {
		openLive("one");
		// Gone is offline, and Annex, DVRX, Locked and Gone hold no camera of this account, so
		// only three servers are listed; they are sorted because list order is not fixed.
		assertEquals(List.of("DVR", "NVR", "Vault"), rows(R.id.server_list, "server").stream().sorted().toList());
		chooseServer("NVR");
		// Lobby, NVR channel 0, is missing because account "one" lists only NVR:1 and NVR:2.
		assertEquals(List.of("Hall", "Door"), rows(R.id.camera_list, "camera"));

		// a camera picked on one server is not kept for the next: its first camera plays
		shadowOf((ListView) DeviceListActivity.instance.findViewById(R.id.camera_list)).performItemClick(1);
		chooseServer("DVR");
		DeviceListActivity.instance.findViewById(R.id.VideoPlay).performClick();
		// Only one stream, from DVR channel 0 (the account's first DVR camera), is open, which
		// shows the Hall row picked on NVR was not carried over.
		waitFor(() -> window(0).isPlaying() && world.dhDevice("DVR").streams().equals(List.of("DVR:0:1")));
	}

	@Test
	public void playShowsTheCamerasFramesMovingInTheSelectedWindow() throws Exception {
		openLive("super");
		playInto(0, "NVR", 1, 1, false);
		assertEquals("NVR", window(0).getStrServerName());
		assertEquals(1, window(0).getiCamIndex());
		assertEquals(List.of("NVR:1:0"), world.pcdvr("NVR").streams());		// main stream, box unchecked
		int bar = screens[0].bar();
		// A changing bar shows frames keep arriving rather than a single one being drawn.
		waitFor(() -> screens[0].bar() != bar);
	}

	@Test
	public void twoWindowsPlayAtOnceEachWithItsOwnFrames() throws Exception {
		openLive("super");
		playInto(0, "NVR", 0, 0, true);
		select(1);
		playInto(1, "NVR", 1, 1, true);
		assertEquals(List.of("NVR:0:1", "NVR:1:1"), world.pcdvr("NVR").streams().stream().sorted().toList());	// sub stream
		// window 0's draw waits while its queue fills and window 1 goes on decoding
		int before = screens[0].posted.size();
		// Makes window 0's draw wait 500 ms, so its queue fills while window 1 keeps decoding. The
		// next four frames it posts must all still be its own channel's colour.
		screens[0].stall = 500;
		waitFor(() -> screens[0].posted.size() >= before + 4);
		for (int colour : screens[0].posted.subList(before, before + 4))
			assertEquals(Frames.colour("NVR", 0), colour);
		assertEquals(Frames.colour("NVR", 1), screens[1].colour());
	}

	@Test
	public void stopClearsTheWindowAndLogsTheServerOutWhenNoWindowUsesIt() throws Exception {
		openLive("super");
		playInto(0, "NVR", 0, 0, false);
		select(1);
		playInto(1, "NVR", 1, 1, false);
		// Window 1 is still selected, so Play acts as stop for it alone, leaving only window 0's
		// stream.
		DeviceListActivity.instance.findViewById(R.id.VideoPlay).performClick();
		waitFor(() -> world.pcdvr("NVR").streams().equals(List.of("NVR:0:0")));
		assertFalse(window(1).isPlaying());
		assertEquals("", window(1).getStrServerName());
		// The server stays logged in because window 0 still plays from it.
		assertTrue(app.getDevInfoFromMap("NVR").isR_OnlineStatus());	// window 0 still uses it

		select(0);
		DeviceListActivity.instance.findViewById(R.id.VideoPlay).performClick();
		// Once the last window on NVR stops, the server has no sessions left and the centre no
		// open image.
		waitFor(() -> world.pcdvr("NVR").openSessions() == 0 && world.center().openImages().isEmpty());
		assertFalse(app.getDevInfoFromMap("NVR").isR_OnlineStatus());
	}

	@Test
	public void aCameraTheAccountMayNotOpenIsRefused() throws Exception {
		openLive("one");
		play("Vault", 0, false);
		// Vault:0 is in the account's list, so the refusal comes from Vault's higher imagelevel.
		waitForAlert(R.string.play_no_right_request_image);
		assertFalse(window(0).isPlaying());
	}

	@Test
	public void moreWindowsThanTheAccountMayShowAreRefused() throws Exception {
		openLive("one");
		// Row 0 for account "one" is Hall, channel 1. Its maxvideo of 1 is then used up, so the
		// second window is refused.
		playInto(0, "NVR", 0, 1, false);
		select(1);
		play("NVR", 1, false);
		waitForAlert(R.string.play_video_limit);
		assertFalse(window(1).isPlaying());
	}

	@Test
	public void anOfflineServerIsNotPlayed() throws Exception {
		openLive("super");
		world.command("status server NVR 0");
		// The test waits until the app has seen the status change, so play hits the offline case
		// and not a race.
		waitFor(() -> !app.getDevInfoFromMap("NVR").isM_OnlineStatus());
		play("NVR", 0, false);
		waitForAlert(R.string.play_dev_disconnect);
		// No session was opened on the offline server.
		assertEquals(0, world.pcdvr("NVR").openSessions());
	}

	@Test
	public void aServerThatRefusesTheLoginShowsConnectFail() throws Exception {
		openLive("super");
		play("Locked", 0, false);
		waitForAlert(R.string.connect_dev_fail_tipinfo);
		assertFalse(window(0).isPlaying());
		// A refused login leaves no image open at the centre.
		assertTrue(world.center().openImages().isEmpty());
	}

	@Test
	public void aCameraInAnOnlineSitePlaysThroughTheSite() throws Exception {
		openLive("super");
		// Row 2 is Door, the camera in SiteA. Its stream is opened on the site and not on NVR.
		playInto(0, "NVR", 2, 2, false);
		assertTrue(window(0).isbInSite());
		assertEquals("SiteA", window(0).getStrDeviceName());
		assertEquals(List.of("NVR:2:0"), world.pcdvr("SiteA").streams());
		assertEquals(0, world.pcdvr("NVR").openSessions());
	}

	@Test
	public void doubleTapAndRotationChangeTheLayout() throws Exception {
		openLive("super");
		int oneWindow = R.id.flipper;
		assertEquals(oneWindow, ((View) window(0).getParent()).getId());
		// Two taps 100 ms apart at the same point form a double tap, which turns the one-window
		// flipper into the four-window grid.
		touch(0, event(MotionEvent.ACTION_DOWN, 0, 10), event(MotionEvent.ACTION_UP, 10, 10),
				event(MotionEvent.ACTION_DOWN, 100, 10), event(MotionEvent.ACTION_UP, 110, 10));
		// In the grid, windows 0 and 1 sit in different containers.
		assertEquals(R.id.playactivity_lineLayoutwnd13, ((View) window(0).getParent()).getId());	// the grid
		assertEquals(R.id.playactivity_lineLayoutwnd24, ((View) window(1).getParent()).getId());

		RuntimeEnvironment.setQualifiers("+land");
		live.configurationChange(new Configuration(app.getResources().getConfiguration()));
		// Landscape brings back the one-window layout.
		assertEquals(oneWindow, ((View) window(0).getParent()).getId());
		RuntimeEnvironment.setQualifiers("+port");
		live.configurationChange(new Configuration(app.getResources().getConfiguration()));
		// Returning to portrait brings back the grid that was shown before.
		assertEquals(R.id.playactivity_lineLayoutwnd13, ((View) window(0).getParent()).getId());
	}

	@Test
	public void aSwipeMovesTheWindowToTheNextCamera() throws Exception {
		openLive("super");
		playInto(0, "NVR", 0, 0, false);
		swipeLeft();
		waitFor(() -> window(0).getiCamIndex() == 1 && screens[0].colour() == Frames.colour("NVR", 1));
		// Moving to the next camera also closes the stream of the old one.
		waitFor(() -> world.pcdvr("NVR").streams().equals(List.of("NVR:1:0")));
	}

	@Test
	public void backStopsEveryWindowAndLogsTheServersOut() throws Exception {
		openLive("super");
		playInto(0, "NVR", 0, 0, false);
		select(1);
		playInto(1, "NVR", 2, 2, false);
		// The current wake lock is kept before the lifecycle steps, so the check after destroy
		// covers both it and whatever lock the app holds then.
		PowerManager.WakeLock wakeLock = app.mWakeLock;
		// While the live view is open the keyguard lock is disabled.
		assertFalse(shadowOf(app.mLock).isEnabled());
		// Leaving and coming back must not stop the windows or leave extra locks behind.
		live.pause().stop().restart().resume();		// the user leaves and comes back
		live.pause().stop().destroy();
		// After destroy no stream, session or centre image is left on NVR or on SiteA.
		waitFor(() -> world.pcdvr("NVR").openSessions() == 0 && world.pcdvr("NVR").streams().isEmpty()
				&& world.pcdvr("SiteA").streams().isEmpty() && world.center().openImages().isEmpty());
		assertFalse(wakeLock.isHeld() || app.mWakeLock.isHeld());
		// The keyguard is enabled again.
		assertTrue(shadowOf(app.mLock).isEnabled());
	}

	@Test
	public void twoServersGoingOfflineAtOnceStopBothWindows() throws Exception {
		openLive("super");
		playInto(0, "NVR", 0, 0, false);
		select(1);
		playInto(1, "Annex", 0, 0, false);
		world.command("status server NVR 0");
		world.command("status server Annex 0");
		// Both status changes reach the app before it handles the first, so handling one offline
		// server must not lose the other.
		Thread.sleep(300);		// both reach the app before it handles the first
		waitFor(() -> !window(0).isPlaying() && !window(1).isPlaying());
	}

	@Test
	public void aFrameOfAnyWidthIsDrawnRowByRow() {
		// BMP rows are padded to a multiple of four bytes, so 250 × 3 = 750 becomes 752. Checking
		// the last column shows the padding is not read as pixels.
		int width = 250;		// rows of 750 bytes, 752 in the BMP
		byte[] bgr = new byte[width * 2 * 3];
		for (int x = 0; x < width; x++) {
			// BGR order puts blue in byte 0 and red in byte 2 of each pixel.
			bgr[x * 3] = (byte) 0xff;						// the bottom row blue
			bgr[(width + x) * 3 + 2] = (byte) 0xff;			// the top row red
		}
		// A BMP stores its bottom row first, so the first 750 bytes become row 1 of the bitmap and
		// the next 750 become row 0.
		byte[] bmp = BMPImage.getByte(bgr, bgr.length, width, 2);
		Bitmap shown = BitmapFactory.decodeByteArray(bmp, 0, bmp.length);
		// Row 0 is the top row, so it is red; ARGB 0xffff0000 is opaque red and 0xff0000ff opaque
		// blue.
		assertEquals(0xffff0000, shown.getPixel(width - 1, 0));
		assertEquals(0xff0000ff, shown.getPixel(width - 1, 1));
	}

	@Test
	public void aServerGoingOfflineStopsAndLogsOutItsWindowsOnly() throws Exception {
		openLive("super");
		playInto(0, "NVR", 0, 0, false);
		select(1);
		playInto(1, "Annex", 0, 0, false);
		world.command("status server NVR 0");
		// The toast text, including its full-width exclamation mark, is matched exactly.
		waitFor(() -> "Server disconnected！".equals(ShadowToast.getTextOfLatestToast()) && !window(0).isPlaying()
				&& world.pcdvr("NVR").openSessions() == 0);
		assertTrue(window(1).isPlaying());
		assertEquals(List.of("Annex:0:0"), world.pcdvr("Annex").streams());

		// Resending Annex's unchanged line counts as changed centre data, and only that refresh
		// drops the offline NVR from the list.
		world.command("server name=Annex kind=pcdvr port=0 user=admin password=admin cameras=Dock");	// the next data change
		waitFor(() -> !rows(R.id.server_list, "server").contains("NVR"));
	}

	@Test
	public void aSiteGoingOfflineMovesItsWindowsToTheServer() throws Exception {
		openLive("super");
		playInto(0, "NVR", 2, 2, false);
		world.command("status site SiteA 0");
		// When the site goes offline the window reopens the same channel straight on NVR and keeps
		// playing.
		waitFor(() -> world.pcdvr("NVR").streams().equals(List.of("NVR:2:0")) && window(0).isPlaying());
		assertFalse(window(0).isbInSite());
		assertEquals("NVR", window(0).getStrDeviceName());
		waitFor(() -> world.pcdvr("SiteA").streams().isEmpty());
	}

	@Test
	public void theCenterClosingAnImageStopsThatWindowOnly() throws Exception {
		openLive("super");
		playInto(0, "NVR", 0, 0, false);
		select(1);
		playInto(1, "NVR", 1, 1, false);
		// Closes the image that matches the stream "NVR:1:0", window 1's. Window 0's image on the
		// same server must stay open.
		world.command("close NVR 1 0");
		waitFor(() -> app.getString(R.string.center_close_image).equals(ShadowToast.getTextOfLatestToast())
				&& !window(1).isPlaying());
		waitFor(() -> world.pcdvr("NVR").streams().equals(List.of("NVR:0:0")));
		assertTrue(window(0).isPlaying());
	}

	@Test
	public void changedCenterDataUpdatesTheListAndStopsTheWindowsOfRemovedServers() throws Exception {
		openLive("super");
		playInto(0, "NVR", 0, 0, false);
		select(1);
		playInto(1, "Annex", 0, 0, false);
		world.command("server name=Dome kind=pcdvr port=0 user=admin password=admin cameras=Roof");
		waitFor(() -> rows(R.id.server_list, "server").contains("Dome"));
		// A change that touches no played server leaves both windows playing.
		assertTrue(window(0).isPlaying() && window(1).isPlaying());	// a change for a server that no window shows

		world.command("drop server Annex");
		// Dropping Annex stops only the window that shows it and removes Annex from the list.
		waitFor(() -> !window(1).isPlaying() && !rows(R.id.server_list, "server").contains("Annex"));
		waitFor(() -> world.pcdvr("Annex").streams().isEmpty());
		assertTrue(window(0).isPlaying());
	}

	@Test
	public void aServerThatComesWithChangedDataIsListedWhenTheListStartedEmpty() throws Exception {
		openLive("none");
		// Account "none" sees only Gone, which starts offline, so the list is empty.
		assertEquals(List.of(), rows(R.id.server_list, "server"));
		world.command("server name=Gone kind=pcdvr port=0 user=admin password=admin cameras=Pier online=1");
		// The same server line with online=1 arrives as changed data and fills the empty list.
		waitFor(() -> rows(R.id.server_list, "server").equals(List.of("Gone")));
		chooseServer("Gone");
		assertEquals(List.of("Pier"), rows(R.id.camera_list, "camera"));
	}

	/** Presses (ACTION_DOWN) or releases (ACTION_UP) a button of the PTZ tab. */
	private static void ptzButton(int id, int action) {
		// The event is sent straight to the button at (5, 5), and idling the main looper then runs
		// the handlers it posts.
		PtzControlActivity.instance.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether the camera keeps still for three steps. */
	private static boolean stopped(Ptz camera) {
		int[] before = camera.position();
		try {
			// Three steps of 40 ms each. An interruption counts as not stopped, so waitFor simply
			// tries again.
			Thread.sleep(3 * 40);
		} catch (InterruptedException e) {
			return false;
		}
		return Arrays.equals(before, camera.position());
	}

	@Test
	public void ptzButtonsMoveTheCameraWhilePressedAndItsFramesShowWhere() throws Exception {
		openLive("super");
		playInto(0, "NVR", 0, 0, false);
		// Opens the PTZ tab.
		live.get().findViewById(R.id.btn_preview_ptz).performClick();
		Ptz camera = world.ptz("NVR", 0);
		// Each entry holds a button id, the index of the axis in position(), and the sign that the
		// axis must move in while the button is held.
		int[][] buttons = { { R.id.btn_goright, Ptz.PAN, 1 }, { R.id.btn_godown, Ptz.TILT, 1 }, { R.id.btn_goleft, Ptz.PAN, -1 },
				{ R.id.btn_goup, Ptz.TILT, -1 }, { R.id.btn_zoomin, Ptz.ZOOM, 1 }, { R.id.btn_zoom_out, Ptz.ZOOM, -1 },
				{ R.id.btn_focus_add, Ptz.FOCUS, 1 }, { R.id.btn_focus_reduce, Ptz.FOCUS, -1 },
				{ R.id.btn_iris_open, Ptz.IRIS, 1 }, { R.id.btn_iris_close, Ptz.IRIS, -1 } };
		for (int[] button : buttons) {
			int before = camera.position()[button[1]];
			ptzButton(button[0], MotionEvent.ACTION_DOWN);
			// Example: the right button must raise position()[Ptz.PAN] by at least 3.
			waitFor(() -> (camera.position()[button[1]] - before) * button[2] >= 3);
			ptzButton(button[0], MotionEvent.ACTION_UP);
			// The camera must stop once the button is released. The frame's mark is then checked
			// against that resting position, so the picture shows where the camera points.
			waitFor(() -> stopped(camera));
			int[] released = camera.position();
			waitFor(() -> Arrays.equals(Frames.markAt(160, 120, released), screens[0].mark()));
		}
	}

	@Test
	public void aLongPressListsTheCamerasPresetsAndOkMovesItThere() throws Exception {
		openLive("super");
		playInto(0, "NVR", 0, 0, false);
		// A DOWN with no UP, left for 600 ms, counts as a long press.
		touch(0, event(MotionEvent.ACTION_DOWN, 0, 10));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog presets = ShadowDialog.getLatestDialog();
		ListView list = (ListView) presets.findViewById(R.id.ptz_preset_list);
		// NVR channel 0 has two presets. Row 1 is Yard, preset 5, which comes after Gate, preset
		// 3.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Yard", list.getAdapter().getItem(1));
		shadowOf(list).performItemClick(1);
		presets.findViewById(R.id.ptz_presetsel_ok).performClick();
		// Yard's pan -40, tilt 10 and zoom 1; the last two axes stay 0.
		waitFor(() -> Arrays.equals(new int[] { -40, 10, 1, 0, 0 }, world.ptz("NVR", 0).position()));
		waitFor(() -> Arrays.equals(Frames.markAt(160, 120, world.ptz("NVR", 0).position()), screens[0].mark()));
	}

	@Test
	public void ptzButtonsChangeNothingWithoutACameraPlayingInTheSelectedWindow() throws Exception {
		openLive("super");
		live.get().findViewById(R.id.btn_preview_ptz).performClick();
		ptzButton(R.id.btn_goright, MotionEvent.ACTION_DOWN);
		Thread.sleep(200);
		ptzButton(R.id.btn_goright, MotionEvent.ACTION_UP);
		for (String camera : List.of("NVR", "Annex"))
			assertArrayEquals(new int[5], world.ptz(camera, 0).position());
	}

	/** What the DO tab's rows show: a name, and for an output the state of its toggle. */
	private static List<String> doRows(DOControlActivity doTab) {
		ListView list = doTab.getListView();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with a null convertView builds a new row each time, so it reads the
			// adapter's current state.
			View row = list.getAdapter().getView(i, null, list);
			ToggleButton toggle = (ToggleButton) row.findViewById(R.id.do_btn);
			rows.add(((TextView) row.findViewById(R.id.do_text)).getText()
					+ (toggle.getVisibility() != View.VISIBLE ? "" : toggle.isChecked() ? " on" : " off"));
		}
		return rows;
	}

	@Test
	public void theDoTabListsThePlayedServersOutputsAndSwitchesThem() throws Exception {
		openLive("super");
		playInto(0, "NVR", 0, 0, false);
		select(1);
		playInto(1, "Annex", 0, 0, false);
		live.get().findViewById(R.id.btn_preview_doctrl).performClick();
		DOControlActivity doTab = (DOControlActivity) live.get().getLocalActivityManager().getCurrentActivity();
		// Before any server is expanded, only the two played servers are listed.
		assertEquals(List.of("Annex", "NVR"), doRows(doTab).stream().sorted().toList());

		shadowOf(doTab.getListView()).performItemClick(doRows(doTab).indexOf("Annex"));
		// Annex has no outputs, so expanding it adds no rows.
		assertEquals(2, doRows(doTab).size());		// a server with no outputs shows none
		int nvr = doRows(doTab).indexOf("NVR");
		shadowOf(doTab.getListView()).performItemClick(nvr);
		// NVR's dostates 0 and 1 show Siren as off and Light as on.
		assertEquals(List.of("NVR", "Siren off", "Light on"), doRows(doTab).subList(nvr, nvr + 3));

		ListView list = doTab.getListView();
		list.getAdapter().getView(nvr + 1, null, list).findViewById(R.id.do_btn).performClick();
		waitFor(() -> doRows(doTab).contains("Siren on"));
		// Switching Siren on sets NVR's output states to 1 and 1.
		assertArrayEquals(new int[] { 1, 1 }, world.pcdvr("NVR").outputStates());
	}

	@Test
	public void dhCamerasPlayThroughTheSdkEachInItsWindowWithOneLogin() throws Exception {
		openLive("super");
		playInto(0, "DVR", 1, 1, false);
		// Changed centre data comes in between the two plays, and it must not cause a second
		// login.
		world.command("server name=Dome kind=pcdvr port=0 user=admin password=admin cameras=Roof");	// changed data
		waitFor(() -> rows(R.id.server_list, "server").contains("Dome"));
		select(1);
		playInto(1, "DVR", 2, 2, true);
		DhDevice dvr = world.dhDevice("DVR");
		assertEquals(List.of("DVR:1:0", "DVR:2:1"), dvr.streams().stream().sorted().toList());
		// Both windows share one login to DVR.
		assertEquals(1, dvr.logins());
		int bar = screens[0].bar();
		waitFor(() -> screens[0].bar() != bar && screens[0].colour() == Frames.colour("DVR", 1));
	}

	@Test
	public void aDhServerThatRefusesTheLoginShowsConnectFail() throws Exception {
		openLive("super");
		play("DVRX", 0, false);
		waitForAlert(R.string.connect_dev_fail_tipinfo);
		assertFalse(window(0).isPlaying());
	}

	@Test
	public void stopEndsTheDhStreamAndFreesItsDecoder() throws Exception {
		openLive("super");
		playInto(0, "DVR", 1, 1, false);
		DeviceListActivity.instance.findViewById(R.id.VideoPlay).performClick();
		waitFor(() -> world.dhDevice("DVR").streams().isEmpty());
		assertFalse(window(0).isPlaying());
		// After the stop, asking for DVR channel 1's decoded data gives -1, so that decoder is no
		// longer there.
		assertEquals(-1, app.native_D_dahuaGetDecData("DVR", 1, new byte[6220800], 6220800, new int[4], 4));
	}

	@Test
	public void aSwipeOnADhWindowPlaysTheNextCameraTheAccountMaySee() throws Exception {
		openLive("one");
		playInto(0, "DVR", 0, 0, false);
		swipeLeft();		// the account sees channels 0 and 2: the next is 2
		// Account "one" holds DVR:0 and DVR:2, so the swipe skips channel 1.
		waitFor(() -> window(0).getiCamIndex() == 2 && screens[0].colour() == Frames.colour("DVR", 2));
		// Channel 0's stream is closed.
		waitFor(() -> world.dhDevice("DVR").streams().equals(List.of("DVR:2:0")));
	}

	@Test
	public void theDhDeviceClosingTheConnectionStopsTheData() throws Exception {
		openLive("super");
		playInto(0, "DVR", 1, 1, false);
		world.dhDevice("DVR").closeConnections();
		waitFor(() -> world.dhDevice("DVR").streams().isEmpty());
		// Frames already on their way may still be drawn in this time. After it, nothing new may
		// be posted.
		Thread.sleep(800);		// what was on its way is drawn
		int drawn = screens[0].posted.size();
		Thread.sleep(500);
		assertEquals(drawn, screens[0].posted.size());
	}

	@Test
	public void backLogsTheDhDeviceOut() throws Exception {
		openLive("super");
		playInto(0, "DVR", 1, 1, false);
		live.pause().stop().destroy();
		DhDevice dvr = world.dhDevice("DVR");
		// Exactly one logout, with no stream or connection left open.
		waitFor(() -> dvr.logouts() == 1 && dvr.streams().isEmpty() && dvr.openConnections() == 0);
	}
}
