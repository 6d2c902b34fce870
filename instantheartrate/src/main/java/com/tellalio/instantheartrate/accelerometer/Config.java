/*
 * Holds the fixed settings of the accelerometer test: sample counts, timeouts, the scale factor
 * and the server endpoints. It also keeps two persisted values, a has-launched flag and a launch
 * count. get creates one shared instance on its first call, and each setter writes through the
 * shared editor and commits at once.
 */
package com.tellalio.instantheartrate.accelerometer;

import android.content.Context;
import android.content.SharedPreferences;

public class Config {
    public static final String URL_UPLOAD = "http://www.pulseapp.example/api/devicestats";
	/**
	 * The %s slots take, in order, the device name, the OS release, the manufacturer and the
	 * client id, which is how Uploader.check fills them.
	 */
	public static final String URL_CHECK = "http://www.pulseapp.example/api/devicestats/check?"
			+ "type=sensor&device=%s&os_version=%s&manufacturer=%s&client_id=%s";

	public static final boolean TEST_MODE = false;

	private static final String PREF = "Tellalio_IHR_Accelerometer_Pref";
	private static final String PREF_HAS_LAUNCHED = "has_launched";
	private static final String PREF_NUMBER_OF_LAUNCHES = "number_of_launches";

	public static final int SAMPLES_SCREEN_OFF = 100;
	public static final int SAMPLES_SCREEN_ON = 100;

	public static final int LAUNCH_DELAY = 5;

	/**
	 * Axis readings are multiplied by this before they are stored as long, and divided by it again
	 * before upload, which keeps five decimal places.
	 */
	public static final float SAMPLE_MULTIPLIER = 100000;

	/**
	 * Timeouts in milliseconds for Accelerometer.startSampling.
	 */
	public static final int TIMEOUT_SCREEN_OFF = 30000;
	public static final int TIMEOUT_SCREEN_ON = 10000;

    public static final int SAMPLES_TO_UPLOAD = 3;

	private static Config config;
	private static SharedPreferences.Editor prefEditor;
	private static SharedPreferences pref;

	private Config(Context context) {
		pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		prefEditor = pref.edit();
	}

	/**
	 * The first caller's context opens the preferences, and contexts passed on later calls are not
	 * used.
	 */
	public static Config get(Context context) {
		if (config == null)
			config = new Config(context);
		return config;
	}

	public boolean getHasLaunched() {
		return pref.getBoolean(PREF_HAS_LAUNCHED, false);
	}

	public int getLaunchCount() {
		return pref.getInt(PREF_NUMBER_OF_LAUNCHES, 0);
	}

	/**
	 * Reads the stored count and writes it back plus one, so each call raises it by one.
	 */
	public void increaseLaunchCount() {
		prefEditor.putInt(PREF_NUMBER_OF_LAUNCHES, getLaunchCount() + 1)
				.commit();
	}

	public void reset() {
		prefEditor.clear().commit();
	}

	public void resetLaunchCount() {
		prefEditor.putInt(PREF_NUMBER_OF_LAUNCHES, 0).commit();
	}

	public void setHasLaunched(boolean hasLaunched) {
		prefEditor.putBoolean(PREF_HAS_LAUNCHED, hasLaunched).commit();
	}
}
