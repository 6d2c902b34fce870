/*
 * Plays the band's side of a Bluetooth LE conversation on Robolectric's shadow GATT. Band takes
 * over the GATT callback the service registered, passes connection and discovery on to it, records
 * descriptor and characteristic writes, and answers the auth handshake by notifying the app's
 * callback. run builds MiBandClockService from a one-cycle table, wraps its GATT with a Band,
 * starts BT4ClockActivity with the same intent and then reports the connection. Tests check the
 * pairing flag in the "authorizedDevices" preferences, a pulse notification reaching the clock,
 * and the writes made as the run's seconds pass.
 */
package com.dorravio.unaerobic.tables.clocks.bt4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.dorravio.unaerobic.App;
import com.dorravio.unaerobic.MenuActivity;
import com.dorravio.unaerobic.Table;
import com.dorravio.unaerobic.tables.signals.Alarm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** A Bluetooth LE band as the pulse source: pairing, its pulse on the clock, vibration and measurement restarts. */
@RunWith(RobolectricTestRunner.class)
public class MiBandClockServiceTest {
	private static final String ADDRESS = "C8:0F:10:00:00:01";
	/**
	 * Sixteen ASCII bytes, exactly one AES block, so NoPadding encryption in step 3 gives 16 bytes
	 * too.
	 */
	private static final byte[] CHALLENGE = "sixteen byte key".getBytes();
	private final App app = (App) RuntimeEnvironment.getApplication();
	/**
	 * Built for each test instance and destroyed in close after the service and clock.
	 */
	private final ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
	private ServiceController<MiBandClockService> timer;
	private ActivityController<BT4ClockActivity> clock;
	/**
	 * When set, Band still records each write but never answers the handshake.
	 */
	private boolean silentBand;

	/** The band: its services, and its side of the conversation, answering what the app writes. */
	private class Band extends BluetoothGattCallback {
		/**
		 * The service's own callback, captured before Band replaces it, so events can be handed
		 * on.
		 */
		final BluetoothGattCallback app;
		final BluetoothGatt gatt;
		/**
		 * Keeps one service object per UUID so characteristics sharing a service are added to it,
		 * and each service is made discoverable once.
		 */
		final Map<UUID, BluetoothGattService> services = new HashMap<>();
		final BluetoothGattCharacteristic auth;
		final BluetoothGattCharacteristic pulse;
		/**
		 * UUID strings of characteristics whose notifications were enabled, in order of the
		 * descriptor writes.
		 */
		final List<String> notifying = new ArrayList<>();
		final List<byte[]> written = new ArrayList<>();
		boolean paired;

		Band(BluetoothGatt gatt) {
			this.gatt = gatt;
			// The callback must be read before setGattCallback below, or the app's callback would
			// be lost.
			app = shadowOf(gatt).getGattCallback();
			auth = characteristic(MiBandProfile.CUSTOM_SERVICE_FEE1, MiBandProfile.CUSTOM_SERVICE_AUTH_CHARACTERISTIC);
			pulse = characteristic(MiBandProfile.HeartRate.service, MiBandProfile.HeartRate.measurementCharacteristic);
			// The control and alert characteristics are never used by the test, but they have to
			// be discoverable.
			characteristic(MiBandProfile.HeartRate.service, MiBandProfile.HeartRate.controlCharacteristic);
			characteristic(MiBandProfile.AlertNotification.service, MiBandProfile.AlertNotification.alertCharacteristic);
			shadowOf(gatt).setGattCallback(this);
		}

		private BluetoothGattCharacteristic characteristic(UUID service, UUID uuid) {
			// Every characteristic is both writable and notifiable.
			BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
					BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
			characteristic.addDescriptor(new BluetoothGattDescriptor(MiBandProfile.CUSTOM_SERVICE_AUTH_DESCRIPTOR, 0));
			BluetoothGattService gattService = services.get(service);
			if (gattService == null) {
				gattService = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
				services.put(service, gattService);
				shadowOf(gatt).addDiscoverableService(gattService);
			}
			gattService.addCharacteristic(characteristic);
			return characteristic;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
			app.onConnectionStateChange(g, status, state);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			// Only writes that enable notifications are recorded; other descriptor values are
			// ignored.
			if (Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, descriptor.getValue()))
				notifying.add(descriptor.getCharacteristic().getUuid().toString());
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			byte[] value = characteristic.getValue();
			// Recorded before the checks below, so writes to any characteristic, including the
			// silent band's, are kept.
			written.add(value);
			// The band answers only writes to the auth characteristic itself, only after its
			// notifications are on, and never when silentBand is set.
			if (characteristic != auth || !notifying.contains(auth.getUuid().toString()) || silentBand) return;
			try {
				if (value[0] == 1) notify(auth, 0x10, 1, 1);
				else if (value[0] == 2) notify(auth, concat(new byte[] {0x10, 2, 1}, CHALLENGE));
				else if (value[0] == 3) {
					Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
					cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES"));
					paired = Arrays.equals(concat(new byte[] {3, 8}, cipher.doFinal(CHALLENGE)), value);
					if (paired) notify(auth, 0x10, 3, 1);
				}
			} catch (Exception e) {
				// Crypto failures fail the test rather than being silently dropped.
				throw new AssertionError(e);
			}
		}

		/**
		 * Takes ints so literals such as 0x10 need no casts; each is narrowed to a byte.
		 */
		void notify(BluetoothGattCharacteristic characteristic, int... bytes) {
			byte[] value = new byte[bytes.length];
			for (int i = 0; i < bytes.length; i++) value[i] = (byte) bytes[i];
			notify(characteristic, value);
		}

		void notify(BluetoothGattCharacteristic characteristic, byte[] value) {
			characteristic.setValue(value);
			// The notification reaches the app's callback at once, on the calling thread.
			app.onCharacteristicChanged(gatt, characteristic);
		}
	}

	private static byte[] concat(byte[] a, byte[] b) {
		// For example, {3, 8} joined with the 16 challenge bytes gives an 18-byte array.
		byte[] both = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, both, a.length, b.length);
		return both;
	}

	@After
	public void close() {
		// clock stays null if run failed before building the activity.
		if (clock != null) clock.pause().stop().destroy();
		timer.destroy();
		menu.pause().stop().destroy();
	}

	/** Runs a table of one cycle with the band, as the table screen starts it; the band connects. */
	private Band run() {
		// One cycle: a 12 s breath, then a 30 s hold.
		Bundle cycles = new Bundle();
		cycles.putInt("tablesize", 1);
		cycles.putInt("breathe0", 12);
		cycles.putInt("hold0", 30);
		Alarm.INST.setTable(new Table());
		// The same intent starts both the service and the clock; number 0 picks the first cycle.
		Intent intent = new Intent().putExtra("table_name", "O2 Table").putExtra("cycles", cycles).putExtra("number", 0).putExtra("address", ADDRESS);
		timer = Robolectric.buildService(MiBandClockService.class, intent).create().startCommand(0, 1);
		// The Band must wrap the GATT before the connection is reported, so every callback goes
		// through it.
		Band band = new Band(timer.get().mBluetoothGatt);
		clock = Robolectric.buildActivity(BT4ClockActivity.class, intent).setup();
		shadowOf(band.gatt).notifyConnection(ADDRESS);
		return band;
	}

	@Test
	public void aNewBandIsPairedByItsChallenge() {
		Band band = run();
		assertTrue(band.paired);
		// A completed handshake stores the device as authorized under its address.
		assertTrue(app.getSharedPreferences("authorizedDevices", Context.MODE_PRIVATE).getBoolean(ADDRESS, false));
	}

	@Test
	public void aBandThatNeverAnswersTheHandshakeIsNotTakenAsPaired() {
		silentBand = true;
		run();
		// With no reply to the handshake, no authorization is stored.
		assertFalse(app.getSharedPreferences("authorizedDevices", Context.MODE_PRIVATE).getBoolean(ADDRESS, false));
	}

	@Test
	public void aPairedBandsPulseReachesTheClockAndTheBandVibratesAndMeasuresAgain() {
		// Already authorized, so the auth characteristic never gets notifications and only the
		// pulse measurement is notifying.
		app.getSharedPreferences("authorizedDevices", Context.MODE_PRIVATE).edit().putBoolean(ADDRESS, true).commit();
		Alarm.INST.vibrationOnDeviceEnabled = true;
		Band band = run();
		assertEquals(Arrays.asList(MiBandProfile.HeartRate.measurementCharacteristic.toString()), band.notifying);
		// The clock shows the second byte, 64, as the pulse.
		band.notify(band.pulse, 0, 64);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("64", clock.get().heartText.getText().toString());

		// ten seconds into the run the measurement starts again; at the hold the band vibrates
		for (int i = 0; i < 12; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The restart write comes first, at ten seconds, and the vibration write second, at the
		// hold.
		assertEquals(2, band.written.size());
		assertArrayEquals(new byte[] {21, 2, 1}, band.written.get(0));
		assertArrayEquals(new byte[] {1}, band.written.get(1));
	}
}
