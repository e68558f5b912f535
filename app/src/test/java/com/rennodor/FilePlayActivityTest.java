/*
 * Robolectric tests of the local playback screen, opened from the menu's third row after logging
 * in as super. Each test writes its own recordings into the app's saved-files folder; any folder
 * already there is moved aside first and put back afterwards. A file is a short header followed by
 * one recorded frame per 40 ms, so a file of n seconds holds n*25 frames. The tests read the
 * picture back from the Screen behind window 0 as a colour, a white bar and a black mark, which
 * native graphics mode lets them really draw.
 */
package com.rennodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;

import com.rennodor.activities.FilePlayActivity;
import com.rennodor.activities.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.Frames;

/** Local playback of the saved files, from the menu's third row. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilePlayActivityTest extends AppTestBase {
	private static final File SAVED = new File("/sdcard/MPClient");
	private static final File ASIDE = new File("/sdcard/MPClient.aside");
	/**
	 * The time of the first saved frame, from which barAt derives where the bar should be.
	 */
	private static final LocalDateTime RECORDED = LocalDateTime.of(2026, 12, 1, 10, 0, 0);
	private ActivityController<FilePlayActivity> files;

	@Before
	public void startWorld() throws Exception {
		// super with the password pw is the account that menuRow logs in with; cameras=* covers
		// every camera.
		startWorld("center port=0", "account name=super password=pw maxvideo=4 imagelevel=1 research=1 cameras=*");
		// If the rename fails the test stops here, before anything is written into the existing
		// folder.
		assertTrue(!SAVED.exists() || SAVED.renameTo(ASIDE));		// the machine's own files wait aside
	}

	@After
	public void putBackTheSavedFiles() {
		// listFiles gives null when the folder doesn't exist, as after a test that never saved.
		File[] made = SAVED.listFiles();
		for (File file : made == null ? new File[0] : made)
			file.delete();
		// The folder can be deleted only once it is empty; then the copy set aside, if any, takes
		// its name back.
		SAVED.delete();
		ASIDE.renameTo(SAVED);
	}

	/** A saved file as the save stand-ins write it: camera 0 of NVR from 10:00:00, for that many seconds. */
	private static void save(String name, int seconds) throws IOException {
		// The first save creates the folder that Open looks in.
		SAVED.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(SAVED, name))) {
			out.write("DAHUA\0\0\0".getBytes());
			// One frame per 40 ms: 2 seconds give 2*1000/40 = 50 frames, each stamped 40 ms after
			// the one before.
			for (int n = 0; n < seconds * 1000 / 40; n++)
				out.write(Frames.recorded("NVR", 0, RECORDED.plusNanos(n * 40_000_000L)));
		}
	}

	private void openFilePlay() throws Exception {
		Intent intent = menuRow("super", 2);
		files = Robolectric.buildActivity(FilePlayActivity.class, intent).setup();
		// Must come after setup, once the display manager and its windows exist.
		watchWindows(files.get());
	}

	private void click(int id) {
		files.get().findViewById(id).performClick();
		// Idling the main looper runs whatever the click posted before the test checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SeekBar bar() {
		return (SeekBar) files.get().findViewById(R.id.fileplayactivity_playseekbar);
	}

	/** The file list dialog that Open shows, or null when it shows none. */
	private Dialog open() {
		click(R.id.fileplayactivity_openbtn);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog may be an alert instead, so only one holding the file list counts.
		return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.fileplay_fileinfo_list) != null ? dialog : null;
	}

	private static List<String> rows(Dialog dialog) {
		ListView list = (ListView) dialog.findViewById(R.id.fileplay_fileinfo_list);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add((String) list.getAdapter().getItem(i));
		return rows;
	}

	/** Opens the file and plays it. */
	private void play(String name) throws Exception {
		Dialog dialog = open();
		// The click goes by the name's index because the tests don't rely on the list's order.
		shadowOf((ListView) dialog.findViewById(R.id.fileplay_fileinfo_list)).performItemClick(rows(dialog).indexOf(name));
		dialog.findViewById(R.id.fileplay_fileinfosel_ok).performClick();
		click(R.id.fileplayactivity_playbtn);
		// Playback is confirmed both by the window's flag and by the screen showing the colour of
		// camera 0 of NVR.
		waitFor(() -> window(0).isPlaying() && screens[0].colour() == Frames.colour("NVR", 0));
	}

	private int progress() {
		// Idling first applies any seek-bar updates that the playback timer posted.
		shadowOf(Looper.getMainLooper()).idle();
		return bar().getProgress();
	}

	/** How far the seek bar moves in a second. */
	private int advanceInASecond() throws InterruptedException {
		int from = progress();
		Thread.sleep(1000);
		return progress() - from;
	}

	/** How far the seek bar moves between two of its updates (every 500 ms). */
	private int advancePerUpdate() throws InterruptedException {
		// The first value may fall partway through an interval, so the gap is measured between the
		// next two changes: 120, 620, 1120 gives 500.
		List<Integer> seen = new ArrayList<>(List.of(progress()));
		while (seen.size() < 3) {
			Thread.sleep(20);
			if (progress() != seen.get(seen.size() - 1))
				seen.add(progress());
		}
		return seen.get(2) - seen.get(1);
	}

	private static void answer(int button) {
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		question.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void openListsTheSavedFilesAndOkSetsTheBarToTheChosenOnesLength() throws Exception {
		openFilePlay();
		// With the old folder aside and nothing saved yet, Open shows no list.
		assertEquals(null, open());		// no folder yet

		save("short.mp4", 2);
		save("long.mp4", 4);
		save("notes.txt", 1);
		Dialog dialog = open();
		// The rows are sorted before comparing because their order isn't fixed; notes.txt isn't
		// among them.
		assertEquals(List.of("long.mp4", "short.mp4"), rows(dialog).stream().sorted().toList());
		shadowOf((ListView) dialog.findViewById(R.id.fileplay_fileinfo_list)).performItemClick(rows(dialog).indexOf("long.mp4"));
		dialog.findViewById(R.id.fileplay_fileinfosel_ok).performClick();
		// A 4-second file gives a maximum of 4000, so progress counts milliseconds of the file.
		assertEquals(4000, bar().getMax());

		// the file picked last goes, and Open still lists what is left
		new File(SAVED, "long.mp4").delete();
		assertEquals(List.of("short.mp4"), rows(open()));
	}

	@Test
	public void playShowsTheFramesAndPauseHoldsOneThatTheFrameButtonsStep() throws Exception {
		save("clip.mp4", 4);
		openFilePlay();
		play("clip.mp4");
		waitFor(() -> bar().getProgress() > 0);
		int bar = screens[0].bar();
		waitFor(() -> screens[0].bar() != bar);

		click(R.id.fileplayactivity_pausebtn);
		// Frames already on their way when Pause is pressed may still be drawn, so the held
		// position is read after they are.
		Thread.sleep(800);		// what was on its way is drawn
		int held = progress();
		int shown = screens[0].bar();
		assertEquals(0, advanceInASecond());
		assertEquals(shown, screens[0].bar());

		// Progress is in ms and frames are 40 ms apart: at 1234 ms the held frame is 30, and Next
		// should reach 31, at 1240 ms.
		int frame = held / 40;
		click(R.id.fileplayactivity_nextbtn);		// one frame on, and back
		waitFor(() -> progress() / 40 == frame + 1 && screens[0].bar() == barAt((frame + 1) * 40));
		click(R.id.fileplayactivity_upbtn);
		waitFor(() -> progress() / 40 == frame && screens[0].bar() == barAt(frame * 40));
	}

	/** Where the bar is in the frame played at that time of the file (it starts at 10:00:00). */
	private static int barAt(int ms) {
		// Frames are counted from midnight: 10:00:00 is 36,000,000 ms, so ms = 80 gives
		// (36,000,000 + 80) / 40 = 900,002.
		return Frames.barAt(160, (RECORDED.toLocalTime().toNanoOfDay() / 1000000 + ms) / 40);
	}

	/** The timer threads that are not in the set given. */
	private static long newTimers(Set<Thread> before) {
		// java.util.Timer names its threads "Timer-" followed by a number, so this counts the
		// timers started since the snapshot.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).count();
	}

	@Test
	public void playPressedAgainPollsWithOneTimerAndLeavingEnablesTheLockScreen() throws Exception {
		save("clip.mp4", 4);
		openFilePlay();
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		play("clip.mp4");
		// Two more presses of Play must not add timers: exactly one new timer thread may exist.
		click(R.id.fileplayactivity_playbtn);
		click(R.id.fileplayactivity_playbtn);
		waitFor(() -> newTimers(before) == 1);
		// The lock screen is off while a file plays, and destroying the activity must turn it back
		// on.
		assertFalse(shadowOf(app.mLock).isEnabled());
		files.pause().stop().destroy();
		assertTrue(shadowOf(app.mLock).isEnabled());
	}

	@Test
	public void fastAndSlowChangeHowFastTheBarAdvances() throws Exception {
		save("clip.mp4", 10);
		openFilePlay();
		play("clip.mp4");
		int normal = advancePerUpdate();		// about 500 ms of the file
		click(R.id.fileplayactivity_fastbtn);
		// Two Fast presses must more than double the advance; four Slow presses from there must
		// bring it below half of normal.
		click(R.id.fileplayactivity_fastbtn);
		assertTrue(advancePerUpdate() > 2 * normal);
		for (int i = 0; i < 4; i++)
			click(R.id.fileplayactivity_slowbtn);
		assertTrue(advancePerUpdate() < normal / 2);
	}

	@Test
	public void movingTheBarPlaysFromThereAndStopClearsTheWindow() throws Exception {
		save("clip.mp4", 4);
		openFilePlay();
		play("clip.mp4");
		bar().setProgress(3000);
		// Calls the listener as the end of a drag would, since setProgress from code doesn't
		// report a finished touch.
		shadowOf(bar()).getOnSeekBarChangeListener().onStopTrackingTouch(bar());
		int[] at3s = Frames.markAt(160, 120, new int[] { 3, 0, 0, 0, 0 });
		waitFor(() -> java.util.Arrays.equals(at3s, screens[0].mark()));

		click(R.id.fileplayactivity_stopbtn);
		assertFalse(window(0).isPlaying());
		assertEquals(0, bar().getProgress());
		// Cleared means no black mark and a colour other than that of the frames.
		waitFor(() -> screens[0].mark() == null && screens[0].colour() != Frames.colour("NVR", 0));	// the background again
	}

	@Test
	public void deleteRemovesTheChosenFileAndALongPressAllOfThemAfterYes() throws Exception {
		save("a.mp4", 1);
		save("b.mp4", 1);
		save("c.mp4", 1);
		openFilePlay();
		Dialog dialog = open();
		shadowOf((ListView) dialog.findViewById(R.id.fileplay_fileinfo_list)).performItemClick(rows(dialog).indexOf("b.mp4"));
		dialog.findViewById(R.id.fileplay_fileinfosel_delete).performClick();
		// No keeps the file; the second try, with Yes, deletes it, and the open dialog's list
		// updates in place.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(new File(SAVED, "b.mp4").exists());
		dialog.findViewById(R.id.fileplay_fileinfosel_delete).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(SAVED, "b.mp4").exists());
		assertEquals(List.of("a.mp4", "c.mp4"), rows(dialog).stream().sorted().toList());

		// A long press on Delete asks once for every listed file; after Yes both the folder and
		// the list are empty.
		dialog.findViewById(R.id.fileplay_fileinfosel_delete).performLongClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, SAVED.list().length);
		assertEquals(List.of(), rows(dialog));
	}
}
