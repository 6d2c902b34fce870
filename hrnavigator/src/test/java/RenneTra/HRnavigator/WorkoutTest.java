/*
 * Runs whole workouts through HrActivity with Rig's simulated strap and GPS, on the wall clock,
 * since the workout's timer and threads use it. The tests cover automatic start and pause on
 * movement with laps, manual mode with a countdown and other units, and stopping with export to
 * HRM and GPX. They also cover a log left in workout.bin at launch, the summary dialog, the zone
 * beeper, and the error when no strap is bonded. Each test gets a new Rig and closes it
 * afterwards, which destroys the activity and its timers.
 */
package RenneTra.HRnavigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.os.Environment;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
public class WorkoutTest {
	/**
	 * Resource id that an image view's drawable was created from, used to tell button icons and
	 * bar states apart.
	 */
	private int image(int id) {
		return shadowOf(((ImageView) rig.activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * The workout log in the app's files directory: unfinishedLog writes it, and HrActivity finds
	 * it at launch.
	 */
	private final File bin = new File(RuntimeEnvironment.getApplication().getFilesDir(), "workout.bin");
	private Rig rig;

	@Before
	public void setUp() throws Exception {
		rig = new Rig();
	}

	@After
	public void tearDown() {
		rig.close();
	}

	/** The export base name of today's first workout. */
	private static File export(String extension) {
		// The name is "RenneTra-", today's date as four-digit year and two-digit month and day,
		// "-1", then the extension.
		return new File(Environment.getExternalStorageDirectory(), String.format("RenneTra-%tY%<tm%<td-1.%s", new Date(), extension));
	}

	/**
	 * Clicks a button of the latest dialog, then drains the main looper so the click's work is
	 * done before the next check.
	 */
	private static void answer(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		Rig.idle();
	}

	private static void waitForExport() throws InterruptedException {
		// The export is over once the latest dialog stops showing.
		Rig.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** A log left behind by a workout that was never stopped: 10 samples, 5 s apart, at 60 bpm and 16 km/h. */
	private void unfinishedLog() {
		WorkoutLog log = new WorkoutLog();
		// Zone 140..145 bpm, max 173 and rest 50. The percentages checked in the other tests use
		// the same max and rest.
		log.upper[0] = 145;
		log.lower[0] = 140;
		log.maxHr = 173;
		log.restHr = 50;
		log.prepareLog(bin.getPath(), false);
		log.startLog();
		// Ten samples at t = 0, 5, ... 45 s, each at 60 bpm, latitude stepping 0.0001 degrees. Ten
		// 5 s intervals give the 50 s length that the summary and export show.
		for (int i = 0; i < 10; i++) log.putLog(i * 5, 60, 16, 40, 35.0 + i * 0.0001, 139.0, 1.6, 0);
		log.closeLog();
	}

	@Test
	public void autoWorkoutRunsPausesOnStandstillAndLaps() throws Exception {
		rig.launch();
		rig.start(150, 0); // standing, so no tick can resume it before the check
		assertEquals(R.drawable.auto, image(R.id.btnStartStop));
		rig.move(5, 3); // past the one-metre step that the GPS reports
		Rig.run(1500);
		assertEquals("running once moving", R.drawable.pause1, image(R.id.btnStartStop));
		assertEquals("150", rig.text(R.id.textView2));
		// The rate is 150 bpm and the GPS speed 3 m/s.
		assertEquals("81%", rig.text(R.id.textView18)); // (150-50)*100/(173-50)
		assertEquals(R.drawable.bar2, image(R.id.imageView21)); // 80% lies in zone 2..1
		assertEquals(R.drawable.bar9, image(R.id.imageView22)); // 82% is above the rate
		// 3 m/s × 3.6 = 10.8 km/h.
		assertEquals("10.8", rig.text(R.id.textView9));
		// Four 400 m fixes add 1600 m, read as 1.6 km and one counted lap.
		for (int i = 0; i < 4; i++) {
			rig.move(400, 3);
			Rig.run(1000);
		}
		assertEquals(1.6, Double.parseDouble(rig.text(R.id.textView17)), 0.01);
		assertEquals("10.8km/h", rig.text(R.id.textView15)); // the average, as steady as the speed
		assertEquals(1, rig.prefs.getInt("LiveViewLapCount", 0));
		assertTrue(rig.text(R.id.textView21).compareTo("00:00'03\"") >= 0);
		// A fix at speed 0 must put the auto mode back to its paused icon.
		rig.move(0, 0);
		Rig.waitFor(() -> image(R.id.btnStartStop) == R.drawable.auto); // paused at a standstill
	}

	@Test
	public void manualWorkoutCountsDownAndShowsPercentAndPace() throws Exception {
		// Manual start with a countdown, heart rate shown as a percentage (unit 1) and speed as a
		// pace (unit 2).
		rig.prefs.edit().putBoolean("AutoStartStop", false).putBoolean("CountdownTimer", true)
				.putString("UnitForHR", "1").putString("UnitForVelocity", "2").commit();
		rig.launch();
		rig.start(120, 3);
		// The countdown dialog starts from 5, and LiveViewStatus is 1 while it runs.
		assertEquals(rig.activity.getString(R.string.msg_are_you_ready, 5), Rig.message());
		assertEquals(1, rig.prefs.getInt("LiveViewStatus", 0));
		Rig.waitFor(() -> image(R.id.btnStartStop) == R.drawable.pause);
		rig.move(3, 3);
		Rig.run(1100);
		// 70 × 100 / 123 = 56.9, shown truncated as 56.
		assertEquals("56", rig.text(R.id.textView2)); // (120-50)*100/(173-50)
		assertEquals("120bpm", rig.text(R.id.textView18));
		// 3600 / 10.8 = 333.3 s per km, shown as 5'33".
		assertEquals("5'33\"", rig.text(R.id.textView9)); // 3600 s / 10.8 km/h
		ImageButton startStop = rig.activity.findViewById(R.id.btnStartStop);
		// The first click pauses the workout (play icon, LiveViewStatus 3); the second resumes it.
		startStop.performClick();
		assertEquals(R.drawable.play, image(R.id.btnStartStop));
		assertEquals(3, rig.prefs.getInt("LiveViewStatus", 0));
		startStop.performClick();
		assertEquals(R.drawable.pause, image(R.id.btnStartStop));
	}

	@Test
	public void stopFromTheMenuExportsHrmAndGpx() throws Exception {
		rig.launch();
		rig.start(150, 3);
		Rig.run(1500);
		shadowOf(rig.activity).clickMenuItem(R.id.menu_workout);
		assertEquals(rig.activity.getString(R.string.msg_close_workout_prompt), Rig.message());
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY); // a decimal comma
		try {
			answer(AlertDialog.BUTTON_POSITIVE);
			waitForExport();
		} finally {
			// Restored in finally, so a failing export cannot leave the German locale set for
			// later tests.
			Locale.setDefault(locale);
		}
		// The HRM export is read as SJIS and uses CRLF line ends.
		String hrm = new String(Files.readAllBytes(export("hrm").toPath()), "SJIS");
		assertTrue(hrm.startsWith("[Params]\r\nVersion=106\r\n"));
		assertTrue(hrm.contains("\r\nMaxHR=173\r\nRestHR=50\r\n"));
		assertTrue(hrm.contains("\r\n[Note]\r\nRenneTra Workout\r\n"));
		assertTrue(hrm.contains("\r\n[HRData]\r\n"));
		DocumentBuilderFactory xml = DocumentBuilderFactory.newInstance();
		xml.setNamespaceAware(true);
		Document gpx = xml.newDocumentBuilder().parse(export("gpx"));
		// Even under the German locale, the GPX latitude must use a decimal point.
		assertTrue(((Element) gpx.getElementsByTagName("trkpt").item(0)).getAttribute("lat").startsWith("35.0"));
		// The rate sits in the Garmin TrackPointExtension namespace, which is why the parser is
		// namespace aware.
		assertEquals("150", gpx.getElementsByTagNameNS("http://www.garmin.com/xmlschemas/TrackPointExtension/v1", "hr").item(0).getTextContent());
		// After the stop, the button is back to its idle icon.
		assertEquals(R.drawable.auto1, image(R.id.btnStartStop));
	}

	@Test
	public void unfinishedWorkoutIsDiscardedOrExportedOnResume() throws Exception {
		unfinishedLog();
		rig.launch();
		// A leftover log is offered at launch. The negative answer deletes workout.bin.
		assertEquals(rig.activity.getString(R.string.msg_unsaved_workout), Rig.message());
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(!bin.exists());

		unfinishedLog();
		rig.launch();
		// The positive answer exports the log, whose length is the 50 s from its ten samples.
		answer(AlertDialog.BUTTON_POSITIVE);
		waitForExport();
		String hrm = new String(Files.readAllBytes(export("hrm").toPath()), "SJIS");
		assertTrue(hrm.contains("\r\nLength=00:00:50.0\r\n"));
		// An anonymous subclass restores the kept file in its initializer; its magic number must
		// now be MAGIC_NO2.
		assertEquals(WorkoutLog.MAGIC_NO2, new WorkoutLog() {{ restoreLog(bin.getPath()); }}.getMagicNo());
	}

	@Test
	public void summaryShowsTheBandsInTheSetUnits() throws Exception {
		unfinishedLog();
		// Velocity unit 1 gives the mph and mile labels in the summary.
		rig.prefs.edit().putString("UnitForVelocity", "1").commit();
		rig.launch();
		shadowOf(rig.activity).clickMenuItem(R.id.menu_workout_summary);
		Dialog summary = ShadowDialog.getLatestDialog();
		assertEquals("00:00'50\"", ((TextView) summary.findViewById(R.id.textView5)).getText().toString());
		assertEquals("10.0mph", ((TextView) summary.findViewById(R.id.textView7)).getText().toString());
		assertEquals("1.000mile", ((TextView) summary.findViewById(R.id.textView9)).getText().toString());
		// every sample, the first ones too, is 60 bpm: above the rest rate, in the lowest band
		assertEquals("100.0%", ((TextView) summary.findViewById(R.id.TextView08)).getText().toString());
		assertEquals("0.0%", ((TextView) summary.findViewById(R.id.TextView15)).getText().toString());
		assertEquals("0.0%", ((TextView) summary.findViewById(R.id.TextView06)).getText().toString());
	}

	@Test
	public void zoneBeeperBeepsBelowAndAboveTheTargetZoneOnly() throws Exception {
		// With GPS off, Rig.start waits only for the strap.
		rig.prefs.edit().putBoolean("EnableSound", true).putBoolean("EnableGPS", false).commit();
		rig.launch();
		// At 100 bpm at least two tones must play. At 142 bpm no tones are added over 2.1 s, and
		// at 150 bpm three more must follow.
		rig.start(100, 0);
		Rig.waitFor(() -> ShadowToneGenerator.getPlayedTones().size() >= 2);
		rig.heartRate(142);
		Rig.run(2100);
		int inZone = ShadowToneGenerator.getPlayedTones().size();
		Rig.run(2100);
		assertEquals(inZone, ShadowToneGenerator.getPlayedTones().size());
		rig.heartRate(150);
		Rig.waitFor(() -> ShadowToneGenerator.getPlayedTones().size() >= inZone + 3);
	}

	@Test
	public void missingStrapStopsTheWorkoutWithAnError() throws Exception {
		// With no bonded device the strap cannot be reached, so the workout ends with the error
		// and LiveViewStatus returns to 0.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
		rig.launch();
		shadowOf(rig.activity).clickMenuItem(R.id.menu_workout);
		Rig.waitFor(() -> Rig.message().equals(rig.activity.getString(R.string.error_hrsensor_notrespond)));
		assertEquals(0, rig.prefs.getInt("LiveViewStatus", -1));
	}
}
