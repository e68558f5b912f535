package com.rennodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.rennodor.activities.LoginActivity;
import com.rennodor.activities.MPClientApplication;
import com.rennodor.activities.MenuActivity;
import com.rennodor.activities.R;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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

	/** Logs in and opens the menu that the login starts. */
	protected ActivityController<MenuActivity> logInToMenu(String account, String password, boolean keep) throws Exception {
		logIn(centerPort(), account, password, keep);
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(login.get()).getNextStartedActivity()) != null);
		assertEquals(MenuActivity.class.getName(), started[0].getComponent().getClassName());
		login.pause().stop();
		return Robolectric.buildActivity(MenuActivity.class, started[0]).setup();
	}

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
}
