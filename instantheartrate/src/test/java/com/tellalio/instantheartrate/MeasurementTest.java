/*
 * Runs whole measurements on the main activity by feeding its HeartBeat one frame of even luma
 * every 30 ms, with timestamps starting at 1000. launch builds the app through App and presses the
 * intro's start, so hb is running before any sample. The tests check the LCD, status and progress
 * ring for a clean pulse, the stored history, the rate handed back to a calling app, that noise
 * gives no reading, and that a camera which cannot open shows the camera error dialog.
 * assertInsideTheLcd lays the whole window out at 480 by 800 to check where the digits land.
 */
package com.tellalio.instantheartrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tellalio.instantheartrate.storage.TestResultDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MeasurementTest {
	/** A camera that can't be opened, as when another app holds it. */
	@Implements(Camera.class)
	public static class ShadowBusyCamera extends ShadowCamera {
		/**
		 * Replacing the static Camera.open makes every open attempt in the app throw.
		 */
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	private InstantHeartRate activity;

	private void launch(Intent intent) {
		activity = new App(intent).measure().activity;
	}

	private static void idle(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	/** Lays the screen out as the start does and checks that the text's digits show whole in the LCD box. */
	private void assertInsideTheLcd(TextView text) {
		View root = activity.getWindow().getDecorView();
		// Exact specs of 480 by 800 fix the screen size, so the bounds check does not depend on
		// the runner's display.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		String shown = text.getText().toString();
		Rect digits = new Rect();
		// getTextBounds measures the ink box from the text's baseline origin. Shifting it by the
		// view's left plus the line's left, and by its top plus baseline, puts it in the same
		// coordinates as the box rectangle that starts at 0,0.
		text.getPaint().getTextBounds(shown, 0, shown.length(), digits);
		digits.offset(text.getLeft() + (int) text.getLayout().getLineLeft(0), text.getTop() + text.getBaseline());
		MonitorViewLCD box = activity.monitorView.lcd;
		assertEquals(1, text.getLineCount());
		assertTrue(shown + " at " + digits.toShortString(), new Rect(0, 0, box.getWidth(), box.getHeight()).contains(digits));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aCleanPulseGivesItsRateWhichIsKeptInTheHistory() {
		launch(null);
		int stored = TestResultDatabaseHelper.getTestResults().size();
		assertTrue(activity.hb.isRunning());
		Set<String> status = new LinkedHashSet<String>();
		Boolean dimmedFirst = null;
		int progress = 0;
		// The loop stops as soon as hb stops. 30 seconds of samples is the cap.
		for (long t = 0; t < 30000 && activity.hb.isRunning(); t += 30) {
			activity.hb.addSample(App.frame(App.pulse(t, 40)), 1000 + t);
			String shown = activity.monitorView.lcd.lcd.getText().toString();
			// Remembers whether the LCD was dim the first time it showed a number.
			if (!shown.isEmpty() && dimmedFirst == null) dimmedFirst = activity.monitorView.lcd.isDim;
			status.add(activity.monitorView.statusLabel.getText().toString());
			progress = Math.max(progress, activity.monitorView.monitorBg.getProgress());
		}
		assertTrue("the number shows dimmed before the signal is steady", dimmedFirst);
		// status_measuring is formatted with a count. 9 and 2 are two of the values it has to show
		// along the way.
		assertTrue(status.toString(), status.contains(activity.getString(R.string.status_measuring, 9)));
		assertTrue(status.toString(), status.contains(activity.getString(R.string.status_measuring, 2)));
		// at 40 a minute the count goes 13, 15: only the end fills the ring
		assertEquals(100, progress);
		assertFalse(activity.monitorView.lcd.isDim);
		int shown = Integer.parseInt(activity.monitorView.lcd.lcd.getText().toString());
		assertEquals(40, shown, 2);
		assertInsideTheLcd(activity.monitorView.lcd.lcd);
		assertInsideTheLcd(activity.monitorView.lcd.lcdBack);
		// A second of idle time lets the app move to view 3, the timeline, and store the result.
		idle(Duration.ofSeconds(1));
		assertEquals(3, activity.mainViewGroup.getLoadedView());
		assertEquals(stored + 1, TestResultDatabaseHelper.getTestResults().size());
		// The newest stored result is at index 0 and carries the rate shown.
		assertEquals(shown, TestResultDatabaseHelper.getTestResults().get(0).bpm);
	}

	@Test
	public void aCallingAppGetsTheRateBack() {
		// When started with ACTION_VIEW, the activity is expected to finish and return the rate in
		// the HEARTRATE extra.
		launch(new Intent(Intent.ACTION_VIEW));
		for (long t = 0; t < 30000 && !activity.isFinishing(); t += 30) {
			activity.hb.addSample(App.frame(App.pulse(t, 72)), 1000 + t);
		}
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(72, shadowOf(activity).getResultIntent().getIntExtra("HEARTRATE", 0), 3);
	}

	@Test
	public void noPulseGivesNoReading() {
		launch(null);
		int stored = TestResultDatabaseHelper.getTestResults().size();
		// Seeded noise of -3 to +3 around 150 has no beat in it. The activity keeps measuring
		// through 30 seconds, shows nothing and stores nothing.
		Random noise = new Random(7);
		for (long t = 0; t < 30000; t += 30) {
			activity.hb.addSample(App.frame(150 + noise.nextInt(7) - 3), 1000 + t);
		}
		assertEquals("", activity.monitorView.lcd.lcd.getText().toString());
		assertTrue(activity.hb.isRunning());
		assertEquals(stored, TestResultDatabaseHelper.getTestResults().size());
	}

	@Test
	@Config(shadows = ShadowBusyCamera.class)
	public void aCameraThatFailsToOpenShowsTheCameraError() {
		launch(null);
		// When the camera fails, hb never starts and the latest dialog carries the camera error
		// title.
		assertFalse(activity.hb.isRunning());
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals(activity.getString(R.string.error_cameraTitle), shadowOf(alert).getTitle());
	}
}
