package com.tellalio.instantheartrate;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.tellalio.android.common.util.Device;

/**
 * The app's parameters: who it is, its keys and links, and the switches of the settings screens,
 * cached from the default shared preferences. initInstance may be called any number of times.
 */
public class AppParams {

	public enum Variant {
		STANDARD,
		RESEARCH,
	}

	public static SharedPreferences preferences;

	public static String appPackage;
	public static String version;
	public static String deviceId;
	public static Uri storeLink;
	/** The full build's package ends in ".full". */
	public static boolean isFullFeatured;

	/** Keys of the analytics and ad services. */
	public static String flurryKey = "YOUR_FLURRY_API_KEY";
	public static String mmKey = "YOUR_MM_APID";
	public static boolean adwhirlEnabled = false;
	public static boolean mmEnabled = false;
	/** Seconds between two ads. */
	public static int adRotationDelay = 30;
	public static Variant variant = Variant.STANDARD;

	/** The switches, kept under their own names as keys. */
	public static boolean autoMeasureStop = true;
	public static boolean ppgEnabled = true;
	public static boolean heartAnimationEnabled = true;
	public static boolean progressAnimationEnabled = true;
	public static boolean newAlgorithmEnabled = true;

	private static final String LOGGED_IN = "loggedIn";

	private static Context application;

	/** Reads the parameters of the application the context belongs to, once. */
	public static void initInstance(Context context) {
		Context app = context.getApplicationContext();
		if (app == application)
			return;
		application = app;
		preferences = PreferenceManager.getDefaultSharedPreferences(app);
		appPackage = Device.packageName(app);
		version = Device.version(app);
		deviceId = Device.id(app);
		storeLink = Uri.parse("market://details?id=" + appPackage);
		isFullFeatured = appPackage.endsWith(".full");
		updatePreferenceCache();
	}

	public static void updatePreferenceCache() {
		autoMeasureStop = preferences.getBoolean("autoMeasureStop", true);
		ppgEnabled = preferences.getBoolean("ppgEnabled", true);
		heartAnimationEnabled = preferences.getBoolean("heartAnimationEnabled", true);
		progressAnimationEnabled = preferences.getBoolean("progressAnimationEnabled", true);
		newAlgorithmEnabled = preferences.getBoolean("newAlgorithmEnabled", true);
	}

	public static boolean isLoggedIn() {
		return preferences.getBoolean(LOGGED_IN, false);
	}

	public static void setLogin(boolean loggedIn) {
		preferences.edit().putBoolean(LOGGED_IN, loggedIn).commit();
	}

	/** Where OnlineSettings reads the settings of this app and version, as key=value lines. */
	public static String getSettingURL(Context context) {
		return String.format("http://backend.example/v1/settings?client_id=%s&client_version=%s", appPackage, version);
	}
}
