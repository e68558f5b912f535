package com.rennodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.rennodor.activities.ActivityBase;
import com.rennodor.activities.LoginActivity;
import com.rennodor.activities.MPClientApplication;
import com.rennodor.activities.MenuActivity;
import com.rennodor.activities.R;
import com.rennodor.mgr.VideoSurfaceViewMgr;
import com.rennodor.view.VideoSurfaceView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import standin.StandInWorld;

/**
 * What the app's tests share: a stand-in world of their own and the way in, through the login
 * screen (in a package Robolectric leaves uninstrumented, unlike the app's own, whose natives the
 * stand-in shadows).
 */
public abstract class AppTestBase {
	protected StandInWorld world;
	protected MPClientApplication app;
	protected ActivityController<LoginActivity> login;

	protected void startWorld(String... lines) throws Exception {
		world = new StandInWorld(Arrays.asList(lines)).start();
		app = (MPClientApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void stopWorld() {
		// Assumes startWorld ran, as each subclass's @Before does.
		world.stop();
	}

	protected LoginActivity openLogin() {
		login = Robolectric.buildActivity(LoginActivity.class).setup();
		return login.get();
	}

	protected void logIn(String port, String account, String password, boolean keep) {
		LoginActivity activity = login.get();
		((EditText) activity.findViewById(R.id.login_server_name)).setText("127.0.0.1");
		((EditText) activity.findViewById(R.id.login_port)).setText(port);
		((EditText) activity.findViewById(R.id.login_account)).setText(account);
		((EditText) activity.findViewById(R.id.login_pwd)).setText(password);
		((CheckBox) activity.findViewById(R.id.login_keep_pwd)).setChecked(keep);
		activity.findViewById(R.id.login_btn).performClick();
	}

	protected String centerPort() {
		return String.valueOf(world.center().getPort());
	}

	/** Logs in with the password "pw" and taps that row of the menu; what it starts. */
	protected Intent menuRow(String account, int row) throws Exception {
		openLogin();
		MenuActivity menu = logInToMenu(account, "pw", false).get();
		shadowOf(menu.getListView()).performItemClick(row);
		return shadowOf(menu).getNextStartedActivity();
	}

	/** Logs in and opens the menu that the login starts. */
	protected ActivityController<MenuActivity> logInToMenu(String account, String password, boolean keep) throws Exception {
		logIn(centerPort(), account, password, keep);
		Intent[] started = new Intent[1];
		// The array lets the lambda keep the intent it found. getNextStartedActivity takes the
		// intent off the queue, so calling it again would give the next intent or null.
		waitFor(() -> (started[0] = shadowOf(login.get()).getNextStartedActivity()) != null);
		assertEquals(MenuActivity.class.getName(), started[0].getComponent().getClassName());
		// Paused and stopped as when the menu covers it; back() in the login test restarts it.
		login.pause().stop();
		return Robolectric.buildActivity(MenuActivity.class, started[0]).setup();
	}

	/**
	 * Polls at most 200 times, 25 ms apart, which is about 5 s of sleep. Each round first runs
	 * what the app's threads have posted to the main looper.
	 */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(25);
		}
		fail("condition not met");
	}

	protected void waitForToast(int stringId) throws InterruptedException {
		String expected = app.getString(stringId);
		waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected VideoSurfaceViewMgr display;
	protected final Screen[] screens = new Screen[4];

	/** A window's surface, as the test sees it: what was drawn last, and the colour of every frame. */
	static class Screen extends ShadowSurfaceView.FakeSurfaceHolder {
		private final Bitmap drawn = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		private final Bitmap shown = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		final List<Integer> posted = new CopyOnWriteArrayList<>();
		volatile long stall;		// the next draw waits this long for its surface

		@Override
		public Canvas lockCanvas() {
			try {
				// With stall at 0 this returns at once. An interrupt cuts the wait short, and the
				// draw still goes on.
				Thread.sleep(stall);
			} catch (InterruptedException e) {
			}
			// Only the next draw waits; later draws go on at once.
			stall = 0;
			return new Canvas(drawn);
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			// The frame is copied to shown only when it is posted, so every query sees a whole
			// posted frame and never one that is half drawn. Both sides hold the Screen's lock.
			new Canvas(shown).drawBitmap(drawn, 0, 0, null);
			posted.add(colour());
		}

		/** The colour (0xRRGGBB) that most of the window's middle row shows. */
		synchronized int colour() {
			Map<Integer, Integer> counts = new HashMap<>();
			for (int x = 8; x < 152; x++)
				counts.merge(shown.getPixel(x, 60) & 0xffffff, 1, Integer::sum);
			return Collections.max(counts.entrySet(), Map.Entry.comparingByValue()).getKey();
		}

		/** Whether the window shows the selection's yellow border. */
		synchronized boolean highlighted() {
			return (shown.getPixel(1, 1) & 0xffffff) == 0xffff00;
		}

		/** Where the black square of the frame shown last is: its top left corner. */
		synchronized int[] mark() {
			for (int y = 0; y < 120; y++)
				for (int x = 0; x < 160; x++)
					if (shown.getPixel(x, y) == 0xff000000)
						return new int[] { x, y };
			// Null when the frame has no black pixel, as after a stop clears the window.
			return null;
		}

		/** Where the white bar of the frame shown last is, in pixels of the window. */
		synchronized int bar() {
			for (int x = 0; x < 160; x++)
				if (shown.getPixel(x, 60) == 0xffffffff)
					return x;
			// -1 when the middle row has no white pixel.
			return -1;
		}
	}

	/** Puts a Screen behind each play window of the activity. */
	protected void watchWindows(ActivityBase activity) throws ReflectiveOperationException {
		// The manager is a private field of ActivityBase, read by name.
		Field manager = ActivityBase.class.getDeclaredField("mDisplayManager");
		manager.setAccessible(true);
		display = (VideoSurfaceViewMgr) manager.get(activity);
		// At most four windows, as many as screens holds. The loop stops at the first window that
		// is null.
		for (int i = 0; i < 4 && window(i) != null; i++) {
			screens[i] = new Screen();
			// This replaces the holder that Robolectric's shadow keeps for each window, so the
			// app's draws land in the Screen. It reads that private field by name.
			Field holder = ShadowSurfaceView.class.getDeclaredField("fakeSurfaceHolder");
			holder.setAccessible(true);
			holder.set(Shadow.extract(window(i)), screens[i]);
		}
	}

	/** The play windows; some of them are out of the view tree in the one-window layouts. */
	protected VideoSurfaceView window(int i) {
		return display.getSurfaceView(i);
	}

	protected void touch(int i, MotionEvent... events) {
		for (MotionEvent event : events)
			window(i).dispatchTouchEvent(event);
	}

	protected static MotionEvent event(int action, long time, float x) {
		// Down time 0, at y 100, with no meta state.
		return MotionEvent.obtain(0, time, action, x, 100, 0);
	}

	protected void select(int i) {
		// A down and an up 10 ms apart at the same place make a tap, not a swipe. Idling runs the
		// selection it posts.
		touch(i, event(MotionEvent.ACTION_DOWN, 0, 10), event(MotionEvent.ACTION_UP, 10, 10));
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void waitForAlert(int stringId) throws InterruptedException {
		String expected = app.getString(stringId);
		// Null until the first alert has been shown.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& expected.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}
}
