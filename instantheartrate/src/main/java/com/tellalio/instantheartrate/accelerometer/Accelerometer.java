/*
 * Collects a set number of accelerometer readings while holding a wake lock, reports each reading
 * to a listener and hands back the whole batch at the end. startSampling creates the wake lock and
 * a fresh sensor listener, registers it at the fastest rate, and can arm a timer that fails the
 * run if the readings do not arrive in time. Normal completion and the timeout both go through
 * end, which releases the lock and unregisters the listener; stop and fail do the same from
 * outside. haveWakeLock records whether the current lock is held, so release is only attempted
 * while it is set.
 */
package com.tellalio.instantheartrate.accelerometer;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.tellalio.android.common.Log;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Accelerometer {
	private AccelerometerTestListener testListener;

	private static final String LOG_TAG = "Accelerometer";
	private WakeLock wakeLock;

	private boolean haveWakeLock = false;

	private int sampleCount;
	private SensorEventListener sensorEventListener;
	private SensorManager sensorManager;
	private Timer timeoutTimer;

	private Context context;

	public Accelerometer(Context context) {
		this.context = context;
		sensorManager = getSensorManager();
	}

	/**
	 * The lock is marked held only when acquire returns without throwing.
	 */
	private void acquireWakeLock(WakeLock wakeLock) {
		if (haveWakeLock)
			releaseWakeLock(wakeLock);

		try {
			wakeLock.acquire();
			haveWakeLock = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void end(SensorEventListener sensorEventListener) {
		Log.i(LOG_TAG, "end");
		try {
			releaseWakeLock(wakeLock);
		} catch (Exception e) {
			e.printStackTrace();
		}
		releaseListener(sensorManager, sensorEventListener);
	}

	private SensorManager getSensorManager() {
		Log.i(LOG_TAG, "getSensorManager");
		return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	private WakeLock initWakeLock(int mode) {
		Log.i(LOG_TAG, "initWakeLock");
		PowerManager powerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		return powerManager.newWakeLock(mode, "AccelerometerTest");
	}

	/**
	 * Uses the first sensor listed as an accelerometer. It returns false when the device lists
	 * none, and startSampling turns that into onTestFailed.
	 */
	private boolean registerListener(SensorManager sensorManager,
			SensorEventListener sensorEventListener) {
		Log.i(LOG_TAG, "registerListener");
		boolean result = true;
		java.util.List<Sensor> accelerometers = sensorManager
				.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if (accelerometers.size() > 0)
			sensorManager.registerListener(sensorEventListener,
					accelerometers.get(0),
					android.hardware.SensorManager.SENSOR_DELAY_FASTEST);
		else {
			Log.e(LOG_TAG, "No sensors found");
			result = false;
		}

		return result;
	}

	private void releaseListener(SensorManager sensorManager,
			SensorEventListener sensorEventListener) {
		Log.i(LOG_TAG, "releaseListener");
		sensorManager.unregisterListener(sensorEventListener);
	}

	private void releaseWakeLock(WakeLock wakeLock) {
		if (haveWakeLock)
			try {
				wakeLock.release();
				haveWakeLock = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * The failure is reported to the current listener before stopping, so its onTestFailed runs
	 * while the sensor is still registered.
	 */
	public void fail() {
		Log.i(LOG_TAG, "fail");
		testListener.onTestFailed();
		stop();
	}

	/**
	 * timeout is in milliseconds, and a value of 0 or less arms no timer. The return value tells
	 * whether the sensor listener could be registered.
	 */
	public boolean startSampling(final long amount,
			final AccelerometerTestListener testListener, int wakeLockMode,
			final long timeout) {
		Log.i(LOG_TAG, "startSampling");

		this.testListener = testListener;
		boolean result = true;
		sampleCount = 0;
		wakeLock = initWakeLock(wakeLockMode);
		acquireWakeLock(wakeLock);

		sensorEventListener = new SensorEventListener() {
			final ArrayList<long[]> samples = new ArrayList<long[]>();

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}

			@Override
			public void onSensorChanged(SensorEvent event) {
				sampleCount++;
				// sampleCount is raised before this check, so only amount - 1 readings are stored.
				// With amount 100, events 1 to 99 are kept, and the 100th ends the run without
				// being stored.
				if (sampleCount < amount) {
					long timestamp = System.currentTimeMillis();
					// Each sample is {wall-clock millis, x, y, z}, with the axes scaled by
					// SAMPLE_MULTIPLIER and cut to long. For example, 9.81234567 becomes 981234.
					long[] sample = new long[] { timestamp,
							(long) (event.values[0] * Config.SAMPLE_MULTIPLIER),
							(long) (event.values[1] * Config.SAMPLE_MULTIPLIER),
							(long) (event.values[2] * Config.SAMPLE_MULTIPLIER) };
					samples.add(sample);
					Accelerometer.this.testListener.onNewData(sample);
				} else {
					if (timeoutTimer != null)
						timeoutTimer.cancel();
					// The timer is cancelled and the listener unregistered before completion is
					// reported, so the timeout cannot also report failure for a run that has
					// finished.
					end(this);
					Accelerometer.this.testListener.onTestCompleted(samples);
				}
			}
		};
		result = registerListener(sensorManager, sensorEventListener);
		// When registration fails, the wake lock taken above is released and only onTestFailed is
		// reported, never onTestStarted.
		if (!result) {
			Log.e(LOG_TAG, "Could not register SensorEventListener");
			end(sensorEventListener);
			testListener.onTestFailed();
		} else {
			testListener.onTestStarted();
			if (timeout > 0) {
				timeoutTimer = new Timer();
				// The timeout path releases the lock, unregisters the listener and reports
				// failure. The samples gathered so far are not passed on.
				timeoutTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						timeoutTimer.cancel();
						end(sensorEventListener);
						Accelerometer.this.testListener.onTestFailed();
					}
				}, timeout);
			}
		}
		return result;
	}

	/**
	 * Any exception from end or from cancelling the timer is caught and printed, not thrown.
	 */
	public void stop() {
		Log.i(LOG_TAG, "stop");
		try {
			end(sensorEventListener);
			timeoutTimer.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
