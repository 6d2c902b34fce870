package RenneTra.HRnavigator;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Plays the devices of a workout under Robolectric: a bonded chest strap named "Polar iWL" whose
 * RFCOMM socket streams heart-rate frames, and the GPS provider fed with fixes.
 */
public class Rig {
	public final SharedPreferences prefs;
	ActivityController<HrActivity> controller;
	HrActivity activity;
	private OutputStream strap;
	private double latitude = 35.0;
	private long time = System.currentTimeMillis();

	public Rig() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:22:D0:00:00:01");
		shadowOf(device).setName("Polar iWL");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		strap = shadowOf(device.createRfcommSocketToServiceRecord(
				UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getInputStreamFeeder();
	}

	/** Launches HrActivity, after closing the one launched before. */
	public HrActivity launch() {
		close();
		controller = Robolectric.buildActivity(HrActivity.class).setup();
		return activity = controller.get();
	}

	/** Destroys the activity, which stops its workout, so that no timer outlives the test. */
	public void close() {
		if (controller != null) controller.pause().stop().destroy();
		controller = null;
		idle();
	}

	/** Starts a workout from the menu; the strap connects and sends rate, then the GPS fixes. */
	public void start(int bpm, float metresPerSecond) throws Exception {
		shadowOf(activity).clickMenuItem(R.id.menu_workout);
		waitFor(() -> message().equals(activity.getString(R.string.msg_syncing_hrm)));
		heartRate(bpm);
		if (prefs.getBoolean("EnableGPS", true)) {
			waitFor(() -> message().equals(activity.getString(R.string.msg_syncing_gps)));
			gps().simulateGnssStatusFirstFix(1000);
			move(0, metresPerSecond);
		}
	}

	/** One strap frame: 0xFE, its length, check byte, sequence, status, then the rate at offset 5. */
	void heartRate(int bpm) throws IOException {
		send(0xFE, 8, 255 - 8, 0, 0, bpm, 0, 0);
	}

	void send(int... bytes) throws IOException {
		for (int b : bytes) strap.write(b);
		strap.flush();
	}

	/** A GPS fix northward of the last one by the given metres. */
	public void move(double metres, float metresPerSecond) {
		latitude += metres / 111_195.0;
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(139.0);
		location.setAltitude(40);
		location.setSpeed(metresPerSecond);
		location.setTime(time += 1000);
		location.setElapsedRealtimeNanos(time * 1_000_000L);
		gps().simulateLocation(location);
		idle();
	}

	ShadowLocationManager gps() {
		return shadowOf((LocationManager) activity.getSystemService(LocationManager.class));
	}

	/** The message of the dialog on top, or "" when none shows. */
	static String message() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing() || !(dialog instanceof AlertDialog)) return "";
		return String.valueOf(((ShadowAlertDialog) Shadow.extract(dialog)).getMessage());
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets real time pass (the workout's timer and threads run on the wall clock). */
	public static void run(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(20);
		}
		idle();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out; the dialog says: " + message());
			run(20);
		}
	}
}
