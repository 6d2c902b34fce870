/*
 * Exercises HrActivity under Robolectric through Rig, which sets up a simulated strap and GPS and
 * launches the activity before each test. Rig destroys the activity after each test so that no
 * timer runs on. The tests cover the dashboard's first values and block order, and a reordering
 * that survives a relaunch. They also cover the map page reached by a fling or the menu (track
 * drawing, zoom limits, view mode, dragging), the notice dialog that stops once ticked, the
 * settings round trip and the crash dump.
 */
package RenneTra.HRnavigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HrActivityTest {
	private Rig rig;
	/**
	 * Replaced whenever a test relaunches through the rig, so each lookup goes to the current
	 * instance.
	 */
	private HrActivity activity;

	@Before
	public void setUp() throws Exception {
		rig = new Rig();
		activity = rig.launch();
	}

	@After
	public void tearDown() {
		rig.close();
	}

	/**
	 * Id of the block now first in the dashboard column, which is layoutHr on launch.
	 */
	private int topBlock() {
		return ((LinearLayout) activity.findViewById(R.id.linearLayout3)).getChildAt(0).getId();
	}

	/**
	 * Reads pixel (24,24) of a bitmap-backed icon to tell the normal zoom colour from the greyed
	 * one. The cast fails if the drawable is not a BitmapDrawable.
	 */
	private static int pixel(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(24, 24);
	}

	@Test
	public void launchShowsTheDashboard() {
		MyViewFlipper flipper = activity.findViewById(R.id.viewFlipper1);
		// The flipper starts on the numbers page, scrollView1.
		assertEquals(R.id.scrollView1, flipper.getCurrentView().getId());
		LinearLayout blocks = activity.findViewById(R.id.linearLayout3);
		assertEquals(R.id.layoutHr, blocks.getChildAt(0).getId());
		assertEquals(R.id.layoutVel, blocks.getChildAt(1).getId());
		assertEquals(R.id.layoutDist, blocks.getChildAt(2).getId());
		// With no workout running, the rate reads N/A and speed, distance and time show zeroes in
		// their formats.
		assertEquals("N/A", rig.text(R.id.textView2));
		assertEquals("bpm", rig.text(R.id.textView1));
		assertEquals("0.0", rig.text(R.id.textView9));
		assertEquals("km/h", rig.text(R.id.textView10));
		assertEquals("0.000", rig.text(R.id.textView17));
		assertEquals("km", rig.text(R.id.textView19));
		assertEquals("00:00'00\"", rig.text(R.id.textView21));
		ImageButton startStop = activity.findViewById(R.id.btnStartStop);
		assertEquals(R.drawable.auto1, shadowOf(startStop.getDrawable()).getCreatedFromResId());
		// Before a workout, the start/stop button shows auto1 and takes no clicks.
		assertFalse(startStop.isClickable());
	}

	@Test
	public void dashboardOrderIsKeptAcrossRestarts() {
		// Clicking the distance button moves its block to the top, sets its figure to 70 px and
		// shows linearLayout2.
		activity.findViewById(R.id.btnDist).performClick();
		assertEquals(R.id.layoutDist, topBlock());
		assertEquals(70, ((TextView) activity.findViewById(R.id.textView17)).getTextSize(), 0.1);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayout2).getVisibility());
		// The relaunched activity must rebuild the same order, so the order has to outlive the
		// destroy: distance first, heart rate pushed to second.
		activity = rig.launch();
		assertEquals(R.id.layoutDist, topBlock());
		assertEquals(R.id.layoutHr, ((LinearLayout) activity.findViewById(R.id.linearLayout3)).getChildAt(1).getId());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void mapPageFlipsDrawsTheTrackAndTakesItsControls() {
		MyViewFlipper flipper = activity.findViewById(R.id.viewFlipper1);
		// A leftward fling, x from 400 to 100 at velocity -1000, flips away from the numbers page.
		activity.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 300, 0),
				MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 300, 0), -1000, 0);
		assertNotEquals(R.id.scrollView1, flipper.getCurrentView().getId());

		RelativeLayout map = activity.findViewById(R.id.relativeLayout7);
		MyMapView mapView = (MyMapView) map.getChildAt(0);
		OverlayView overlay = (OverlayView) map.getChildAt(1);
		// Clears the track, then adds four points 0.0002 degrees of latitude apart on longitude
		// 139, each with its own colour. They are located on screen with the map's own
		// CoordinateToPoint, so the pixel checks follow its projection.
		overlay.reset();
		overlay.setGeoInfo(5, 35.0, 139.0, 0, 3, 0, 0, 0, Color.RED);
		overlay.setGeoInfo(10, 35.0002, 139.0, 0.02, 3, 0, 0, 0, Color.YELLOW);
		overlay.setGeoInfo(15, 35.0004, 139.0, 0.04, 3, 0, 1, 60, Color.BLUE);
		overlay.setGeoInfo(20, 35.0006, 139.0, 0.06, 3, 0, 1, 60, Color.GREEN);
		Bitmap screen = draw(map);
		Point start = mapView.CoordinateToPoint(new Coordinate(35.0, 139.0));
		Point zone = mapView.CoordinateToPoint(new Coordinate(35.0002, 139.0));
		Point lap = mapView.CoordinateToPoint(new Coordinate(35.0004, 139.0));
		assertEquals(0xFF43A047, screen.getPixel(start.x, start.y)); // start mark
		assertEquals(Color.YELLOW, screen.getPixel(zone.x, zone.y)); // track in the zone colour
		// The lap mark is sampled 4 px left of and 4 px below the third point, clear of the track
		// line through it.
		assertEquals(0xFFD81B60, screen.getPixel(lap.x - 4, lap.y + 4)); // lap mark

		ImageView zoomIn = activity.findViewById(R.id.btnZoomIn);
		// Each click raises the scale by one, so 19 goes to 20 and then to 21. At 21 the icon
		// greys out; one zoom-out restores scale 20 and the normal icon colour.
		zoomIn.performClick();
		assertEquals(20, mapView.getScale());
		zoomIn.performClick();
		assertEquals(21, mapView.getScale());
		assertEquals(0xFF9E9E9E, pixel(zoomIn)); // greyed at the top zoom
		activity.findViewById(R.id.btnZoomOut).performClick();
		assertEquals(20, mapView.getScale());
		assertEquals(0xFF3949AB, pixel(zoomIn));

		// The corner pixel before the view-mode switch; a different pixel after it shows that
		// other tiles are drawn.
		int corner = draw(map).getPixel(1, 1);
		activity.findViewById(R.id.btnViewMode).performClick();
		assertNotEquals(corner, draw(map).getPixel(1, 1)); // satellite
		ImageButton move = activity.findViewById(R.id.btnMove);
		assertEquals(R.drawable.move1, shadowOf(move.getDrawable()).getCreatedFromResId());
		// The move button makes the map view clickable and shows imageView32; the draw lays the
		// views out so the touches below land on the map.
		move.performClick();
		draw(map);
		assertTrue(mapView.isClickable());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView32).getVisibility());
		// The coordinate under (100,100) before a drag of +60,+40 px must lie under (160,140)
		// after it, within 2e-6 degrees.
		Coordinate grabbed = mapView.PointToCoordinate(new Point(100, 100));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 130, 120, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 160, 140, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, 160, 140, 0));
		Coordinate under = mapView.PointToCoordinate(new Point(160, 140)); // the map moved with the finger
		assertEquals(grabbed.latitude, under.latitude, 2e-6);
		assertEquals(grabbed.longitude, under.longitude, 2e-6);
	}

	/**
	 * Measures and lays out the whole window at 480×800 so the map gets a size, then renders only
	 * the map into a bitmap that size. Without the layout pass the map would have zero width, and
	 * Bitmap.createBitmap rejects a zero size.
	 */
	private Bitmap draw(View map) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void changeViewMenuFlipsBetweenThePages() {
		MyViewFlipper flipper = activity.findViewById(R.id.viewFlipper1);
		// The change-view menu item toggles pages in both directions.
		shadowOf(activity).clickMenuItem(R.id.menu_changeview);
		assertNotEquals(R.id.scrollView1, flipper.getCurrentView().getId());
		shadowOf(activity).clickMenuItem(R.id.menu_changeview);
		assertEquals(R.id.scrollView1, flipper.getCurrentView().getId());
	}

	@Test
	public void noticeShowsUntilItsBoxIsTicked() {
		// The notice dialog shown at launch. Ticking its box must store NotifyVersion "1.0", so
		// the relaunch adds no dialog.
		CheckBox box = ShadowDialog.getShownDialogs().get(0).findViewById(R.id.checkGood);
		box.setChecked(true);
		// The count of shown dialogs taken before the relaunch; the same count afterwards means no
		// new dialog appeared.
		int shown = ShadowDialog.getShownDialogs().size();
		activity = rig.launch();
		assertEquals("1.0", rig.prefs.getString("NotifyVersion", ""));
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void settingsTakeEffectOnReturnAndAreKept() {
		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		// The settings item starts MyPreferenceActivity for a result. The test runs that activity
		// itself with the same intent and hands the result back.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Pauses and stops HrActivity as leaving it would, so the later restart and resume can
		// apply the new settings.
		rig.controller.pause().stop();
		MyPreferenceActivity settings = Robolectric.buildActivity(MyPreferenceActivity.class, intent).setup().get();
		((ListPreference) settings.findPreference("UnitForHR")).setValue("1");
		((EditTextPreference) settings.findPreference("RestHR")).setText("60");
		// Each preference summary reflects its chosen value at once: unit 1 shows "%", and the
		// rest rate gets "bpm" appended.
		assertEquals("%", settings.findPreference("UnitForHR").getSummary());
		assertEquals("60bpm", settings.findPreference("RestHR").getSummary());
		settings.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		// Delivers RESULT_OK for the settings request before the restart and resume.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
		rig.controller.restart().resume();
		// textView31 now shows the % unit chosen for heart rate.
		assertEquals("%", rig.text(R.id.textView31));
		// After the activity is destroyed, both values must still be in the default preferences.
		rig.close();
		assertEquals("1", rig.prefs.getString("UnitForHR", ""));
		assertEquals("60", rig.prefs.getString("RestHR", ""));
	}

	@Test
	public void crashHandlerWritesTheStackToItsDump() throws Exception {
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// HrActivity installs MyUncaughtExceptionHandler as the default handler when it launches.
		assertTrue(handler instanceof MyUncaughtExceptionHandler);
		try {
			// The exception is created here, so the top frame of its stack is this test method.
			handler.uncaughtException(Thread.currentThread(), new IllegalStateException());
		} catch (RuntimeException passedOn) {
			// the handler that was the default before may rethrow
		}
		// The dump lies at the root of external storage and must start with that top frame.
		String dump = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "crashdump.txt").toPath()));
		assertTrue(dump.startsWith("RenneTra.HRnavigator.HrActivityTest.crashHandlerWritesTheStackToItsDump(HrActivityTest.java:"));
	}
}
