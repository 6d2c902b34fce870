/*
 * Checks the app's background services against the backend that the Servers rule starts for each
 * test. These are the accelerometer survey, the camera error report, the offline bundle's version,
 * the device hash, online settings, and the analytics and upload of readings. upload waits in real
 * time until the backend has received an upload of a given type, then returns the body of the
 * first one, so the assertions read what the app really sent.
 */
package com.tellalio.instantheartrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.flurry.android.FlurryAgent;
import com.tellalio.android.common.util.Device;
import com.tellalio.android.common.util.DeviceBck;
import com.tellalio.android.common.util.OfflineDownloader;
import com.tellalio.instantheartrate.accelerometer.Config;
import com.tellalio.instantheartrate.accelerometer.Test;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	@Rule
	public final Servers servers = new Servers();

	/** The JSON of the first upload of that type, once it has come. */
	private String upload(String type) throws InterruptedException {
		// Each upload is an array whose first item is its type and whose second is the JSON body.
		App.waitFor(() -> servers.backend.uploads.stream().anyMatch(u -> u[0].equals(type)));
		return servers.backend.uploads.stream().filter(u -> u[0].equals(type)).findFirst().get()[1];
	}

	/**
	 * Sends the given number of identical accelerometer events, with timestamps from 0 up to
	 * samples - 1.
	 */
	private static void accelerate(SensorManager sensors, Sensor sensor, int samples) {
		for (int i = 0; i < samples; i++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensor).setValues(new float[] {0.1f, 9.8f, 0.2f}).setTimestamp(i).build());
		}
	}

	@org.junit.Test
	public void surveyInvitesAfterFiveLaunchesSamplesWithTheScreenOnThenOffAndUploads() throws Exception {
		// Resetting the survey config zeroes the launch count, so the invitation depends only on
		// the launches below.
		Config.get(RuntimeEnvironment.getApplication()).reset();
		for (int launch = 1; launch <= Config.LAUNCH_DELAY; launch++) {
			new App();
			// The lambda needs an effectively final copy of the loop counter. Each launch is
			// waited for until the stored count reaches it.
			int launches = launch;
			App.waitFor(() -> Config.get(RuntimeEnvironment.getApplication()).getLaunchCount() == launches);
		}
		// This launch, one past LAUNCH_DELAY, is the one expected to show the invitation.
		App app = new App();
		App.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.accelerometer_yes) != null);
		Dialog invitation = ShadowDialog.getLatestDialog();
		invitation.findViewById(R.id.accelerometer_yes).performClick();
		Intent test = shadowOf(app.activity).getNextStartedActivity();

		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		ActivityController<Test> survey = Robolectric.buildActivity(Test.class, test).setup();
		accelerate(sensors, accelerometer, Config.SAMPLES_SCREEN_ON);
		// the user turns the screen off: the activity stops, then the broadcast comes
		survey.pause().stop();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Idling delivers the screen-off broadcast before the next samples are sent.
		App.idle(java.time.Duration.ZERO);
		accelerate(sensors, accelerometer, Config.SAMPLES_SCREEN_OFF);
		JSONObject json = new JSONObject(upload("sensor"));
		assertEquals(Config.SAMPLES_SCREEN_ON, json.getInt("samples_screen_on"));
		assertEquals(Config.SAMPLES_SCREEN_OFF, json.getInt("samples_screen_off"));
		// The screen-off data array is expected to hold 3 entries, whatever SAMPLES_SCREEN_OFF is.
		assertEquals(3, json.getJSONArray("data_screen_off").length());
		// The vibrator is still running once the sensor upload has arrived.
		assertTrue(shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@org.junit.Test
	@org.robolectric.annotation.Config(shadows = MeasurementTest.ShadowBusyCamera.class)
	public void aCameraErrorUploadsTheDiagnosis() throws Exception {
		// With the busy-camera shadow, starting a measurement fails and uploads a diagnosis with
		// the device maker and a stack trace.
		new App().measure();
		JSONObject report = new JSONObject(upload("camera_problem_diagnosis"));
		assertEquals(android.os.Build.MANUFACTURER, report.getString("manufacturer"));
		assertTrue(report.has("stack"));
	}

	@org.junit.Test
	public void theOfflineBundlesVersionAndTheDeviceHashAreRead() throws Exception {
		java.io.File settings = java.io.File.createTempFile("settings", ".json");
		java.nio.file.Files.write(settings.toPath(), "{\"html5bundle\":{\"version\":\"7\"}}".getBytes());
		// The version is read from html5bundle.version in a JSON file given by URI, and the string
		// "7" comes back as the int 7.
		assertEquals(7, OfflineDownloader.getVersion(settings.toURI().toString()));
		// Device.SHA1 must give this fixed lowercase hex digest, and DeviceBck.SHA1 must agree
		// with it.
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Device.SHA1("abc"));
		assertEquals(Device.SHA1("abc"), DeviceBck.SHA1("abc"));
	}

	@org.junit.Test
	public void onlineSettingsComeIntoThePreferences() throws Exception {
		new App();
		// Once adText is present, the online settings have been saved into the preferences and the
		// other keys can be read.
		App.waitFor(() -> AppParams.preferences.contains("adText"));
		assertEquals("Do you like the readings? Rate the app, it helps us a lot.", AppParams.preferences.getString("rateMessage", null));
		assertEquals("<h2>Instant Heart Rate Full</h2><p>Keep every reading, without ads.</p>", AdTextProvider.getNewAdText());
	}

	@org.junit.Test
	public void sessionsAndReadingsAreCountedSentToAnalyticsAndPublished() throws Exception {
		App app = new App().measure();
		int before = Statistics.successfullUsages;
		// One reading raises Statistics.successfullUsages by one and logs the three analytics
		// events checked below.
		app.activity.onBeat(72, 15);
		assertEquals(before + 1, Statistics.successfullUsages);
		List<String> events = FlurryAgent.getEvents();
		assertTrue(events.toString(), events.containsAll(List.of("measure.started", "bpmSuccess", "measurement.completed")));
		int sessions = FlurryAgent.getSessions();
		// Pausing and stopping ends one analytics session and saves the session and usage counters
		// to the preferences.
		app.controller.pause().stop();
		assertEquals("the session ends", sessions - 1, FlurryAgent.getSessions());
		assertEquals(1, AppParams.preferences.getInt("sessionCounter", 0));
		assertEquals(before + 1, AppParams.preferences.getInt("successfullUsages", 0));
		JSONArray readings = new JSONArray(upload("beat_statistics"));
		// The last entry in the uploaded array is the reading just given.
		assertEquals(72, readings.getJSONObject(readings.length() - 1).getInt("bpm"));
	}
}
