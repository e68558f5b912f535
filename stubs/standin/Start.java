/*
 * Stand-in (not product code): the start. Robolectric is the host, as a phone would be: with the
 * example world (stubs/world.txt) running, it starts MPClientApplication and the launcher activity
 * that the manifest names, and prints what the screen shows. Run by the README's start command.
 */
package standin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		StandInWorld world = StandInWorld.load(new File("stubs/world.txt")).start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
			System.out.println(app.getClass().getSimpleName() + " started; " + launcher.getSimpleName() + " shows:");
			print(screen.getWindow().getDecorView(), "  ");
		} finally {
			world.stop();
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? "\"" + text.getText() + "\"" : "(" + text.getHint() + ")";
			if (view instanceof CompoundButton)
				shown = (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + shown;
			System.out.println(indent + view.getClass().getSimpleName() + " " + shown);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
		}
	}
}
