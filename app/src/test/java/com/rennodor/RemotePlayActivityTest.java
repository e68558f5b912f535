/*
 * Robolectric tests that drive playback of recordings in RemotePlayActivity. The world has two
 * accounts, super with research=1 and guest with research=0, and pcdvr and dh servers with
 * recordings on 2026-12-01. Each test opens the activity, opens the query dialog, picks a server,
 * camera, date and time range, and presses OK. For pcdvr a file list dialog follows, from which a
 * recording is played in the selected window. The dh searches shown start playing without that
 * list. Tests then check frames, the seek bar, files saved under SAVED and the servers' sessions
 * and downloads. Files that are in SAVED before a test are noted so that afterwards only new ones
 * are deleted.
 */
package com.rennodor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.rennodor.activities.DeviceListActivity;
import com.rennodor.activities.R;
import com.rennodor.activities.RemotePlayActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Frames;

/** Remote playback of pcdvr recordings, from the menu's second row. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemotePlayActivityTest extends AppTestBase {
	private static final File SAVED = new File("/sdcard/MPClient");
	private ActivityController<RemotePlayActivity> remote;
	/**
	 * Files found in SAVED before the test. Only files not in this list are deleted afterwards.
	 */
	private final List<File> before = new ArrayList<>();

	@Before
	public void startWorld() throws Exception {
		// NVR channel 1's recordings are given out of time order. The DVR channel 1 recordings
		// leave a gap from 10:00:03 to 10:00:10.
		startWorld("center port=0",
				"account name=super password=pw maxvideo=4 imagelevel=1 research=1 cameras=*",
				"account name=guest password=pw maxvideo=4 imagelevel=1 research=0 cameras=*",
				"server name=NVR kind=pcdvr port=0 user=admin password=admin cameras=Lobby,Hall",
				"server name=Annex kind=pcdvr port=0 user=admin password=admin cameras=Dock",
				"record server=NVR channel=1 begin=2026-12-01T09:30:00 end=2026-12-01T09:45:10",
				"record server=NVR channel=1 begin=2026-12-01T08:00:00 end=2026-12-01T08:05:00",
				"record server=NVR channel=0 begin=2026-12-01T08:00:00 end=2026-12-01T08:01:00",
				"server name=DVR kind=dh port=0 user=admin password=admin cameras=Gate,Yard protocol=5",
				"record server=DVR channel=1 begin=2026-12-01T10:00:10 end=2026-12-01T10:00:30",
				"record server=DVR channel=1 begin=2026-12-01T10:00:00 end=2026-12-01T10:00:03",
				"record server=DVR channel=0 begin=2026-12-01T10:00:00 end=2026-12-01T10:00:50");
		// listFiles gives null when the directory is missing, which counts as no files.
		File[] files = SAVED.listFiles();
		before.addAll(files == null ? List.of() : Arrays.asList(files));
	}

	@After
	public void removeSavedFiles() {
		File[] files = SAVED.listFiles();
		for (File file : files == null ? new File[0] : files)
			if (!before.contains(file))
				file.delete();
	}

	private void openRemote(String account) throws Exception {
		Intent intent = menuRow(account, 1);
		// Row 1 of the menu is remote playback.
		remote = Robolectric.buildActivity(RemotePlayActivity.class, intent).setup();
		watchWindows(remote.get());
	}

	private void click(int id) {
		remote.get().findViewById(id).performClick();
		// Idling runs what the click posts to the main looper before the test checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> items(android.widget.AdapterView<?> list) {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			items.add(String.valueOf(list.getAdapter().getItem(i)));
		return items;
	}

	/** Opens the query dialog and picks the server. */
	private Dialog query(String server) {
		click(R.id.remoteplayactivity_startplaybtn);
		Dialog dialog = ShadowDialog.getLatestDialog();
		Spinner servers = (Spinner) dialog.findViewById(R.id.spinner_remoteplaydevsvrname);
		servers.setSelection(items(servers).indexOf(server));
		// Idling lets the camera spinner refill for the chosen server before anyone reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/** Asks for camera ch of the server on 2026-12-01 from begin to end (h, m, s each), and presses OK. */
	private void search(String server, int ch, int[] begin, int[] end) {
		Dialog dialog = query(server);
		((Spinner) dialog.findViewById(R.id.spinner_remoteplaycameralist)).setSelection(ch);
		shadowOf(Looper.getMainLooper()).idle();
		((DatePicker) dialog.findViewById(R.id.datepiker_remoteplay)).updateDate(2026, 11, 1);
		int[] fields = { R.id.edittext_remoteplay_begintime_h, R.id.edittext_remoteplay_begintime_m, R.id.edittext_remoteplay_begintime_s,
				R.id.edittext_remoteplay_endtime_h, R.id.edittext_remoteplay_endtime_m, R.id.edittext_remoteplay_endtime_s };
		for (int i = 0; i < 6; i++)
			((EditText) dialog.findViewById(fields[i])).setText(String.valueOf(i < 3 ? begin[i] : end[i - 3]));
		dialog.findViewById(R.id.remoteplaycontrol_ok).performClick();
	}

	/** The file list dialog, once it shows. */
	private Dialog fileList() throws InterruptedException {
		// The file list dialog is told apart from the query dialog by its list view.
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.remoteplay_fileinfo_list) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** Searches camera 1 of NVR from 7:00 to 10:00 and plays the recording in that row in the selected window. */
	private void playRecording(int wnd, int row) throws Exception {
		search("NVR", 1, new int[] { 7, 0, 0 }, new int[] { 10, 0, 0 });
		Dialog files = fileList();
		shadowOf((ListView) files.findViewById(R.id.remoteplay_fileinfo_list)).performItemClick(row);
		files.findViewById(R.id.remoteplay_fileinfosel_ok).performClick();
		// Both NVR channel 1 recordings show that channel's colour, so any row passes this wait.
		waitFor(() -> window(wnd).isPlaying() && screens[wnd].colour() == Frames.colour("NVR", 1));
	}

	@Test
	public void theQueryDialogListsOnlineServersAndTheChosenOnesCameras() throws Exception {
		openRemote("super");
		Dialog dialog = query("NVR");
		// Every online server is listed, in no fixed order.
		assertEquals(List.of("Annex", "DVR", "NVR"), items((Spinner) dialog.findViewById(R.id.spinner_remoteplaydevsvrname)).stream().sorted().toList());
		assertEquals(List.of("Lobby", "Hall"), items((Spinner) dialog.findViewById(R.id.spinner_remoteplaycameralist)));
	}

	@Test
	public void withoutThePlaybackRightTheStartButtonRefuses() throws Exception {
		openRemote("guest");
		click(R.id.remoteplayactivity_startplaybtn);
		waitForAlert(R.string.remoteplay_no_right_playback);
	}

	@Test
	public void aBeginAfterTheEndIsRefused() throws Exception {
		openRemote("super");
		// Begin 10:00:00 is after end 9:59:59, so the toast refuses it.
		search("NVR", 1, new int[] { 10, 0, 0 }, new int[] { 9, 59, 59 });
		String expected = app.getString(R.string.remoteplay_date_time_tipinfo);
		waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));

		// Clearing the toasts makes the next wait see a new toast rather than the old one.
		ShadowToast.reset();		// and a field left empty
		Dialog dialog = query("NVR");
		((EditText) dialog.findViewById(R.id.edittext_remoteplay_endtime_h)).setText("");
		dialog.findViewById(R.id.remoteplaycontrol_ok).performClick();
		waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aSearchListsTheRecordingsInTheRangeAndARangeWithNoneNothing() throws Exception {
		openRemote("super");
		search("NVR", 1, new int[] { 7, 0, 0 }, new int[] { 10, 0, 0 });
		// Rows are ordered by begin time, so 8:00 comes first even though it was given second.
		// Times have no zero padding.
		assertEquals(List.of("file-1--[8:0:0--8:5:0]", "file-2--[9:30:0--9:45:10]"),
				items((ListView) fileList().findViewById(R.id.remoteplay_fileinfo_list)));
		fileList().findViewById(R.id.remoteplay_fileinfosel_no).performClick();

		search("NVR", 1, new int[] { 11, 0, 0 }, new int[] { 12, 0, 0 });
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// An 11:00–12:00 search finds nothing, so no dialog is left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void okPlaysTheChosenRecordingAndStopEndsIt() throws Exception {
		openRemote("super");
		playRecording(0, 1);
		assertEquals(2, world.pcdvr("NVR").openSessions());		// logged in, and the recording's stream
		int bar = screens[0].bar();
		waitFor(() -> screens[0].bar() != bar);

		click(R.id.remoteplayactivity_stopplaybtn);
		assertFalse(window(0).isPlaying());
		// Stopping the only window on NVR also ends its login.
		waitFor(() -> world.pcdvr("NVR").openSessions() == 0);		// and no window uses the server
	}

	@Test
	public void saveWritesTheWindowsRecordingAndStopSaveClosesIt() throws Exception {
		openRemote("super");
		playRecording(0, 1);
		select(1);
		playRecording(1, 0);
		select(0);
		click(R.id.remoteplayactivity_startsavebtn);
		// The name holds the server, the channel plus one in two digits (channel 1 becomes CH02),
		// month and day, and the recording's begin. Row 1 of window 0 is the 9:30:00 recording.
		File saved = new File(SAVED, "NVR_CH02_1201-093000.mp4");		// window 0's recording
		// More than three frames' worth of 160 × 120 × 3 bytes.
		waitFor(() -> saved.length() > 3 * 160 * 120 * 3);
		click(R.id.remoteplayactivity_stopsavebtn);
		Thread.sleep(200);
		long length = saved.length();
		Thread.sleep(300);
		// After stop save, the file no longer grows.
		assertEquals(length, saved.length());
		byte[] data = Files.readAllBytes(saved.toPath());
		// The file starts with an 8-byte header, DAHUA followed by three zero bytes.
		assertArrayEquals("DAHUA\0\0\0".getBytes(), Arrays.copyOf(data, 8));
		assertEquals(160, data[8] & 0xff);		// a frame of the main stream follows
		// Only the selected window saves, so window 1's 8:00:00 recording writes no file.
		assertFalse(new File(SAVED, "NVR_CH02_1201-080000.mp4").exists());
	}

	@Test
	public void touchingAnyWindowSelectsIt() throws Exception {
		DeviceListActivity.mUpdateDeviceHandler = null;		// as before the live view was ever opened
		openRemote("super");
		// Windows are selected from last to first, so each selection moves the highlight from one
		// window to another.
		for (int i = 3; i >= 0; i--) {
			int wnd = i;
			select(wnd);
			waitFor(() -> screens[wnd].highlighted());
		}
	}

	@Test
	public void theCenterClosingTheImageStopsItsPlayback() throws Exception {
		openRemote("super");
		playRecording(0, 1);
		// Window 0 is stopped before the close, so the close can stop only window 1.
		click(R.id.remoteplayactivity_stopplaybtn);
		select(1);
		playRecording(1, 0);
		world.command("close NVR 1 0");
		String expected = app.getString(R.string.center_close_image);
		waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()) && !window(1).isPlaying());
		assertTrue(window(0).getStrServerName().isEmpty());
	}

	/** The square that a frame of a recording made at that minute and second shows. */
	private static int[] timeMark(int minute, int second) {
		// The recording's second goes at index 0 and its minute at index 1, the same places a PTZ
		// position uses for markAt.
		return Frames.markAt(160, 120, new int[] { second, minute, 0, 0, 0 });
	}

	/** Plays camera 1 of DVR from 10:00:00 to 10:01:00 in window 0. */
	private void playDh() throws Exception {
		// A dh search starts playing in the selected window without a file list.
		search("DVR", 1, new int[] { 10, 0, 0 }, new int[] { 10, 1, 0 });
		waitFor(() -> window(0).isPlaying() && screens[0].colour() == Frames.colour("DVR", 1));
	}

	@Test
	public void aDhRangePlaysItsRecordingsInTurnShowingTheirTimes() throws Exception {
		openRemote("super");
		playDh();
		int[] first = screens[0].mark();
		// The first frames come from the 10:00:00–10:00:03 recording: minute 0, and a second below
		// 4.
		assertTrue(first[1] == timeMark(0, 0)[1] && first[0] < timeMark(0, 4)[0]);		// 10:00:00 to 10:00:03
		// After the gap, playback goes on with the recording that starts at 10:00:10.
		waitFor(() -> screens[0].mark()[0] >= timeMark(0, 10)[0]);		// then the one from 10:00:10
		// Only channel 1 is being downloaded.
		assertEquals(List.of(1), world.dhDevice("DVR").downloads());
	}

	@Test
	public void theSeekBarFollowsThePlayedTimeAndMovingItPlaysFromThere() throws Exception {
		openRemote("super");
		playDh();
		SeekBar bar = (SeekBar) remote.get().findViewById(R.id.playback_playseekbar);
		// The bar reads as a percentage of the searched minute: progress p stands for 10:00:00
		// plus 0.6 × p seconds, so 40 gives 24 s, 10 gives 6 s and 90 gives 54 s.
		waitFor(() -> bar.getProgress() >= 3);		// 2 of 60 seconds played
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 40, true);	// 10:00:24
		// A frame may already have moved on to second 25 by the time the mark is read.
		waitFor(() -> Arrays.equals(screens[0].mark(), timeMark(0, 24)) || Arrays.equals(screens[0].mark(), timeMark(0, 25)));

		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 10, true);	// 10:00:06, between two recordings
		waitFor(() -> screens[0].mark() != null && screens[0].mark()[0] < timeMark(0, 24)[0]);
		// A seek into the gap plays the next recording from its start, 10:00:10.
		assertTrue(screens[0].mark()[0] >= timeMark(0, 10)[0]);		// the next one plays from its start

		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 90, true);	// 10:00:54, no recording
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
		int progress = bar.getProgress();
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		// After a seek past the last recording, the bar stops moving.
		assertEquals(progress, bar.getProgress());		// nothing more is played
	}

	@Test
	public void aDhSaveWritesAFileNamedByServerChannelAndTimeAndStopSaveClosesIt() throws Exception {
		openRemote("super");
		playDh();
		click(R.id.remoteplayactivity_startsavebtn);
		// The seconds are left out of the prefix, because the saved name holds the time at which
		// saving starts.
		waitFor(() -> savedFile("DVR_CH02_1201-1000") != null && savedFile("DVR_CH02_1201-1000").length() > 3 * 160 * 120 * 3);
		click(R.id.remoteplayactivity_stopsavebtn);
		File saved = savedFile("DVR_CH02_1201-1000");
		Thread.sleep(200);
		long length = saved.length();
		Thread.sleep(300);
		assertEquals(length, saved.length());
		assertArrayEquals("DAHUA\0\0\0".getBytes(), Arrays.copyOf(Files.readAllBytes(saved.toPath()), 8));
	}

	private static File savedFile(String prefix) {
		File[] files = SAVED.listFiles((dir, name) -> name.startsWith(prefix) && name.endsWith(".mp4"));
		// listFiles gives null when SAVED does not exist, and then no file is found.
		return files == null || files.length == 0 ? null : files[0];
	}

	@Test
	public void stoppingOneDhWindowLeavesTheOtherPlayingAndSaving() throws Exception {
		openRemote("super");
		playDh();
		select(1);
		// Window 1 plays DVR channel 0, so its saved file is named CH01.
		search("DVR", 0, new int[] { 10, 0, 0 }, new int[] { 10, 1, 0 });
		waitFor(() -> window(1).isPlaying() && screens[1].colour() == Frames.colour("DVR", 0));
		click(R.id.remoteplayactivity_startsavebtn);
		waitFor(() -> savedFile("DVR_CH01_1201-1000") != null);
		select(0);
		// Stopping save and playback on window 0 must leave window 1's playing and saving alone.
		click(R.id.remoteplayactivity_stopsavebtn);		// window 0 saves nothing
		click(R.id.remoteplayactivity_stopplaybtn);
		File saved = savedFile("DVR_CH01_1201-1000");
		long length = saved.length();
		int[] mark = screens[1].mark();
		// Window 1's frames must keep advancing and its file must keep growing.
		waitFor(() -> screens[1].mark() != null && screens[1].mark()[0] > mark[0] && saved.length() > length);
	}

	@Test
	public void closingTheScreenEnablesTheLockScreenAgain() throws Exception {
		openRemote("super");
		// The keyguard lock is disabled while the screen is open.
		assertFalse(shadowOf(app.mLock).isEnabled());
		remote.pause().stop().destroy();
		assertTrue(shadowOf(app.mLock).isEnabled());
	}

	@Test
	public void stopEndsTheDhPlayback() throws Exception {
		openRemote("super");
		playDh();
		click(R.id.remoteplayactivity_stopplaybtn);
		assertFalse(window(0).isPlaying());
		// Stopping ends DVR's download.
		waitFor(() -> world.dhDevice("DVR").downloads().isEmpty());
	}

	@Test
	public void aDhRangeWithNoRecordingsPlaysNothing() throws Exception {
		openRemote("super");
		search("DVR", 1, new int[] { 11, 0, 0 }, new int[] { 11, 1, 0 });
		// A dh range with no recordings shows this alert instead of playing.
		waitForAlert(R.string.playcontrol_operator_tipinfo);
		assertFalse(window(0).isPlaying());
	}
}
