/*
 * Checks the watch plugin service. The service is created and started, a LiveViewHost is bound to
 * it, and the 128×128 images the host receives are scanned for colours. The values set through
 * MyPreferences pick the screen: wait screen when stopped, countdown digits, run screen during a
 * real workout from Rig, and lap screen after select. A change in lap count vibrates the watch,
 * and KeepScreenOn sets the watch screen state.
 */
package jp.dratenex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.sonyericsson.extras.liveview.plugins.LiveViewAdapter;
import com.sonyericsson.extras.liveview.plugins.LiveViewHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import RenneTra.HRnavigator.MyPreferences;
import RenneTra.HRnavigator.Rig;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenneTraServiceTest {
	private final MyPreferences live = new MyPreferences(RuntimeEnvironment.getApplication());
	private ServiceController<RenneTraService> service;
	private LiveViewHost host;

	@Before
	public void setUp() {
		service = Robolectric.buildService(RenneTraService.class).create().startCommand(0, 1);
		host = new LiveViewHost(service.get());
	}

	@After
	public void tearDown() {
		host.close();
		service.destroy();
	}

	private Bitmap screen() throws InterruptedException {
		// Waits 300 ms of real time for the service to push its image, then checks the image has
		// the watch's 128×128 size.
		Rig.run(300);
		Bitmap image = host.adapter().getImage();
		assertNotNull(image);
		assertEquals(128, image.getWidth());
		assertEquals(128, image.getHeight());
		return image;
	}

	/** Whether some pixel of the row band y0..y1 is near the colour (RGB 565 keeps 5 or 6 bits). */
	private static boolean shows(Bitmap image, int color, int y0, int y1) {
		for (int y = y0; y < y1; y++) {
			for (int x = 0; x < 128; x++) {
				int p = image.getPixel(x, y);
				if (Math.abs(Color.red(p) - Color.red(color)) < 9 && Math.abs(Color.green(p) - Color.green(color)) < 9
						&& Math.abs(Color.blue(p) - Color.blue(color)) < 9) return true;
			}
		}
		return false;
	}

	@Test
	public void waitScreenShowsWhileNoWorkoutRuns() throws Exception {
		// The status is set before the host opens, so the first image is already the wait screen.
		live.setLiveViewStatus(MyPreferences.STATUS_LIVEVIEW_STOP);
		host.open();
		Bitmap image = screen();
		assertTrue(shows(image, 0xFFB0C4DE, 0, 4)); // the background picture
		assertTrue(shows(image, Color.BLACK, 28, 96)); // its text
	}

	@Test
	public void countdownIsRedrawnForEachSecond() throws Exception {
		host.open();
		// The host opens first, so the later changes must trigger redraws.
		live.setLiveViewStatus(MyPreferences.STATUS_LIVEVIEW_COUNTDOWN);
		live.setLiveViewCounter(5);
		Bitmap five = screen();
		assertTrue(shows(five, Color.WHITE, 50, 80));
		live.setLiveViewCounter(4);
		// Changing only the counter must yield a different image.
		assertFalse(five.sameAs(host.adapter().getImage()));
	}

	@Test
	public void runAndLapScreensFollowTheRunningWorkout() throws Exception {
		Rig workout = new Rig();
		host.open();
		workout.launch();
		workout.start(150, 3);
		Rig.run(1500);
		Bitmap run = screen();
		assertTrue("rate in its zone colour", shows(run, Color.YELLOW, 10, 45));
		assertTrue("distance", shows(run, Color.CYAN, 70, 92));
		assertTrue("time", shows(run, Color.rgb(80, 255, 160), 104, 126));

		// The workout is closed, and the lap values are then set directly.
		workout.close();

		live.setLiveViewStatus(MyPreferences.STATUS_LIVEVIEW_RUN);
		live.setLiveViewLapCount(2);
		live.setLiveViewLapTime1(300);
		live.setLiveViewLapProgress(50);
		screen();
		// Select switches the run screen to the lap screen.
		host.press("select");
		Bitmap lap = screen();
		assertTrue(Color.blue(lap.getPixel(60, 50)) > 200); // progress bar filled to x=72
		assertEquals(Color.BLACK, lap.getPixel(100, 50));
		assertTrue("last laps", shows(lap, Color.WHITE, 70, 106));
	}

	@Test
	public void newLapVibratesOnce() throws Exception {
		host.open();
		live.setLiveViewStatus(MyPreferences.STATUS_LIVEVIEW_RUN);
		live.setLiveViewLapCount(1);
		// Setting the same count twice vibrates once, so only a change vibrates.
		live.setLiveViewLapCount(1);
		assertEquals(1, host.adapter().getVibrations());
		live.setLiveViewLapCount(2);
		assertEquals(2, host.adapter().getVibrations());
	}

	@Test
	public void keepScreenOnReachesTheWatch() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		host.open();
		// Before any workout the watch screen is left on auto.
		assertEquals(LiveViewAdapter.SCREEN_AUTO, host.adapter().getScreenState());
		prefs.edit().putBoolean("KeepScreenOn", true).commit();
		Rig workout = new Rig();
		workout.launch();
		// Launching the activity with KeepScreenOn set turns the watch screen on; a launch with it
		// cleared returns it to auto.
		assertEquals(LiveViewAdapter.SCREEN_ON, host.adapter().getScreenState());
		workout.close();
		prefs.edit().putBoolean("KeepScreenOn", false).commit();
		workout.launch();
		assertEquals(LiveViewAdapter.SCREEN_AUTO, host.adapter().getScreenState());
		workout.close();
	}
}
