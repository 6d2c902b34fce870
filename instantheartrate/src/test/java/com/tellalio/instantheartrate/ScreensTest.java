/*
 * Covers the main activity's other screens. These are the five options menu entries and what each
 * one starts, the test settings that reach AppParams when left, the intro shown only on the first
 * start, the home-screen widget from tap to reading, and the CSV that DataStorage writes for a
 * measurement. Screens started for a result are found with App.startedForResult and its request
 * code, 6000 for settings and 5000 for login. Their results are returned through receiveResult.
 */
package com.tellalio.instantheartrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.tellalio.android.common.DataStorage;
import com.tellalio.instantheartrate.dsp.HeartBeat;
import com.tellalio.instantheartrate.social.Registration;
import com.tellalio.instantheartrate.util.TestPreferences;
import com.tellalio.instantheartrate.widget.WidgetActivity;
import com.tellalio.instantheartrate.widget.WidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Test
	public void optionsMenuOpensItsScreensAndTestSettingsSetTheSwitches() {
		App app = new App();
		Menu menu = new RoboMenu(app.activity);
		app.activity.onCreateOptionsMenu(menu);
		assertEquals(5, menu.size());
		String[] expected = {"Rate the app", "Settings", "About", "Send feedback", "Test settings"};
		for (int i = 0; i < expected.length; i++) assertEquals(expected[i], menu.getItem(i).getTitle().toString());

		app.activity.onOptionsItemSelected(menu.getItem(0));
		// Rate the app opens the store page for the app's package.
		assertEquals("market://details?id=com.tellalio.instantheartrate", shadowOf(app.activity).getNextStartedActivity().getDataString());
		app.activity.onOptionsItemSelected(menu.getItem(1));
		Intent settingsIntent = app.startedForResult(6000);
		Preferences settings = Robolectric.buildActivity(Preferences.class, settingsIntent).setup().get();
		Preference login = settings.findPreference("test_button");
		// Clicking test_button in Settings finishes with a result. The main activity answers that
		// result by starting Registration for a result.
		login.getOnPreferenceClickListener().onPreferenceClick(login);
		shadowOf(app.activity).receiveResult(settingsIntent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
		assertEquals(Registration.class.getName(), app.startedForResult(5000).getComponent().getClassName());
		app.activity.onOptionsItemSelected(menu.getItem(2));
		// About opens a web screen whose url extra is the html_about string.
		assertEquals(app.activity.getString(R.string.html_about), shadowOf(app.activity).getNextStartedActivity().getStringExtra("url"));
		app.activity.onOptionsItemSelected(menu.getItem(3));
		// Send feedback goes through a chooser instead of one fixed app.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(app.activity).getNextStartedActivity().getAction());
		app.activity.onOptionsItemSelected(menu.getItem(4));
		Intent test = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(TestPreferences.class.getName(), test.getComponent().getClassName());

		TestPreferences screen = Robolectric.buildActivity(TestPreferences.class, test).setup().get();
		assertEquals(5, screen.getPreferenceScreen().getPreferenceCount());
		((CheckBoxPreference) screen.findPreference("ppgEnabled")).setChecked(false);
		assertTrue(AppParams.ppgEnabled);
		Robolectric.buildActivity(TestPreferences.class, test).setup().pause();
		assertFalse("taken up when the screen is left", AppParams.ppgEnabled);
	}

	@Test
	public void introShowsOnceAndItsButtonStartsTheMeasurement() {
		App app = new App();
		View intro = (View) app.activity.findViewById(R.id.intro_start).getParent();
		assertEquals(View.VISIBLE, intro.getVisibility());
		// Until the intro's button is pressed, the preview surface is not shown.
		assertFalse(app.activity.mainViewGroup.previewSurface.isShown());
		app.measure();
		assertEquals(View.GONE, intro.getVisibility());
		assertTrue(app.activity.hb.isRunning());

		// A second launch skips the intro and shows the preview straight away, so the first run's
		// choice outlasts the activity.
		App again = new App();
		assertEquals(View.GONE, ((View) again.activity.findViewById(R.id.intro_start).getParent()).getVisibility());
		assertTrue("measuring starts at once", again.activity.mainViewGroup.previewSurface.isShown());
	}

	@Test
	public void widgetMeasuresAndShowsTheReading() throws Exception {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		// The new widget goes through WidgetProvider's update, so its text view carries the tap
		// intent.
		int id = widgets.createWidget(WidgetProvider.class, R.layout.widget);
		TextView text = widgets.getViewFor(id).findViewById(R.id.widget_text);
		assertEquals("Tap to measure", text.getText().toString());
		text.performClick();
		Intent measure = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The started intent carries this widget's id in EXTRA_APPWIDGET_IDS, as onUpdate put it
		// there.
		assertEquals(id, measure.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);

		WidgetActivity activity = Robolectric.buildActivity(WidgetActivity.class, measure).setup().get();
		// hb is private in WidgetActivity, so reflection reaches it in order to feed frames
		// directly.
		Field field = WidgetActivity.class.getDeclaredField("hb");
		field.setAccessible(true);
		HeartBeat hb = (HeartBeat) field.get(activity);
		for (long t = 0; t < 12000; t += 30) hb.addSample(App.frame(App.pulse(t, 72)), 1000 + t);
		String shown = ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_text)).getText().toString();
		// Twelve seconds of a 72 pulse must write a reading into the widget. The pattern accepts
		// 69 to 74.
		assertTrue(shown, shown.matches("HR: (7[0-4]|69)"));
	}

	@Test
	public void measurementIsRecordedAsTimeValueLines() throws Exception {
		Field instance = DataStorage.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the DataStorage instance makes this measurement start a fresh recording, so
		// hrData holds exactly one file.
		instance.set(null, null);
		App app = new App().measure();
		for (long t = 0; t < 30000 && app.activity.hb.isRunning(); t += 30)
			app.activity.hb.addSample(App.frame(App.pulse(t, 72)), 1000 + t);
		File[] recordings = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "hrData").listFiles();
		assertEquals(1, recordings.length);
		// An empty string from end shows that the samples were already written.
		assertEquals("written samples are not written again", "", DataStorage.get(RuntimeEnvironment.getApplication()).end(true, null));
		List<String> lines = Files.readAllLines(recordings[0].toPath());
		assertTrue(lines.size() > 300);
		int low = Integer.MAX_VALUE, high = Integer.MIN_VALUE;
		for (int i = 1; i < lines.size(); i++) {
			String[] sample = lines.get(i).split(",");
			// Each timestamp is 30 ms after the one before, matching how often samples were fed.
			assertEquals(30, Long.parseLong(sample[0]) - Long.parseLong(lines.get(i - 1).split(",")[0]));
			low = Math.min(low, Integer.parseInt(sample[1]));
			high = Math.max(high, Integer.parseInt(sample[1]));
		}
		// Values stay below zero and still vary, as the negated luma sums of a pulse would.
		assertTrue("the unfiltered luma sums, negated, with the pulse in them", high < 0 && low < high);
	}
}
