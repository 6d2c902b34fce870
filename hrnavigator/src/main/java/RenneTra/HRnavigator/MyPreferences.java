/*
 * Holds the app's settings as public fields that are loaded from and saved to the default shared
 * preferences, plus write-only setters for live-view values. The constructor calls restoreAll
 * immediately, so a new instance starts out loaded; callers then read the fields directly, may
 * change them, and call saveAll to commit them all back. Most numeric settings are stored as
 * strings and parsed on load, while the live-view setters store ints, strings or booleans as given
 * and commit one key per call.
 */
package RenneTra.HRnavigator;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MyPreferences {
	/**
	 * Used only to obtain the shared preferences.
	 */
	private Context appContext;
	private SharedPreferences sharedPreferences;
	/**
	 * These key strings match the keys MyPreferenceActivity looks up, so renaming one here
	 * separates the stored value from its summary.
	 */
	private static final String KEY_MAX_HR = "MaxHR";
	private static final String KEY_REST_HR = "RestHR";
	private static final String KEY_VO2MAX = "VO2Max";
	private static final String KEY_UPPER1 = "Upper1";
	private static final String KEY_LOWER1 = "Lower1";
	private static final String KEY_UPPER2 = "Upper2";
	private static final String KEY_LOWER2 = "Lower2";
	private static final String KEY_UPPER3 = "Upper3";
	private static final String KEY_LOWER3 = "Lower3";
	private static final String KEY_ZONE1 = "Zone1";
	private static final String KEY_ZONE2 = "Zone2";
	private static final String KEY_ZONE3 = "Zone3";
	private static final String KEY_ZONE4 = "Zone4";
	/**
	 * These keys are public, unlike their neighbours, so code outside the class can refer to them
	 * by name.
	 */
	public static final String KEY_AUTO_START_STOP = "AutoStartStop";
	public static final String KEY_ENABLE_HRM = "EnableHRM";
	public static final String KEY_ENABLE_GPS = "EnableGPS";
	public static final String KEY_DISP_H = "DispH";
	private static final String KEY_DISP_M = "DispM";
	private static final String KEY_DISP_L = "DispL";
	private static final String KEY_UNIT_FOR_VELOCITY = "UnitForVelocity";
	private static final String KEY_UNIT_FOR_HR = "UnitForHR";
	private static final String KEY_KEEP_SCREEN_ON = "KeepScreenOn";
	private static final String KEY_COUNTDOWN_TIMER = "CountdownTimer";
	private static final String KEY_ENABLE_SOUND = "EnableSound";
	private static final String KEY_AUTOLAP_DISTANCE = "AutoLapDist";
	private static final String KEY_ZOOM_LEVEL = "ZoomLevel";
	private static final String KEY_EXPORT_FORMAT = "ExportFormat";
	private static final String KEY_NOTIFY_VERSION = "NotifyVersion";

	/**
	 * Written only through the setters below; nothing in this class reads them back.
	 */
	public static final String KEY_LIVEVIEW_COUNTER = "LiveViewCounter";
	public static final String KEY_LIVEVIEW_STATUS = "LiveViewStatus";
	public static final String KEY_LIVEVIEW_DURATION = "LiveViewDuration";
	public static final String KEY_LIVEVIEW_DISTANCE = "LiveViewDistance";
	public static final String KEY_LIVEVIEW_MAXHR = "LiveViewMaxHR";
	public static final String KEY_LIVEVIEW_HRUNIT = "LiveViewHRUnit";
	public static final String KEY_LIVEVIEW_CURHR = "LiveViewCurHR";
	public static final String KEY_LIVEVIEW_AVEHR = "LiveViewAveHR";
	public static final String KEY_LIVEVIEW_DISTUNIT = "LiveViewDistUnit";
	public static final String KEY_LIVEVIEW_VELOCITY = "LiveViewVelocity";
	public static final String KEY_LIVEVIEW_HRCOLOR = "LiveViewHRColor";
	public static final String KEY_LIVEVIEW_LAPTIME0 = "LiveViewLapTime0";
	public static final String KEY_LIVEVIEW_LAPTIME1 = "LiveViewLapTime1";
	public static final String KEY_LIVEVIEW_LAPTIME2 = "LiveViewLapTime2";
	public static final String KEY_LIVEVIEW_KEEPSCREEN = "LiveViewKeepScreen";
	public static final String KEY_LIVEVIEW_LAPPROGRESS = "LiveViewLapProgress";
	public static final String KEY_LIVEVIEW_LAPDIST = "LiveViewLapDist";
	public static final String KEY_LIVEVIEW_LAPCOUNT = "LiveViewLapCount";

	public static final int STATUS_LIVEVIEW_STOP = 0;
	public static final int STATUS_LIVEVIEW_COUNTDOWN = 1;
	public static final int STATUS_LIVEVIEW_RUN = 2;
	public static final int STATUS_LIVEVIEW_PAUSE = 3;

	/**
	 * The initializers match the fallback strings in restoreAll, so a field has the same value
	 * whether its key is missing or restoreAll stops before reaching it.
	 */
	public int maxHR = 173;
	public int restHR = 50;
	public int upper1 = 145;
	public int lower1 = 140;
	public int upper2 = 0;
	public int lower2 = 0;
	public int upper3 = 0;
	public int lower3 = 0;
	/**
	 * Thresholds descend from zone1 to zone4; each one is the lower bound of its band, and the
	 * band's upper bound is one less than the next higher threshold.
	 */
	public int zone1 = 156;
	public int zone2 = 138;
	public int zone3 = 121;
	public int zone4 = 104;
	public boolean autoStartStop = true;
	public boolean enableHRM = true;
	public boolean enableGPS = true;
	public int dispH = 0;
	public int dispM = 1;
	public int dispL = 2;
	public int unitForVelocity = 0;
	public int unitForHR = 0;
	public boolean keepScreenOn = false;
	public boolean countdownTimer = false;
	public boolean enableSound = true;
	/**
	 * Zero is shown as off on the settings screen.
	 */
	public int autolapDist = 1;
	public int zoomLevel = 19;
	public int vo2max = 40;
	/**
	 * A 1-based code from 1 to 3, matched to the export format name array by subtracting one.
	 */
	public int exportFormat = 3;
	public String notifyVersion = "";

	public MyPreferences(Context context) {
		appContext = context;
		// The same store a PreferenceActivity writes to by default, so values edited on the
		// settings screen are the ones read here.
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
		restoreAll();
	}

	/**
	 * Returns true only if every key is read and parsed; on the first failure it stops, so earlier
	 * fields hold stored values and later ones keep what they had. For example, if RestHR holds
	 * "abc", maxHR is loaded, restHR and everything after it stay unchanged, and false is
	 * returned.
	 */
	public boolean restoreAll() {
		boolean result = false;

		try {
			// Integer.valueOf throws NumberFormatException for text that is not a whole number,
			// including empty text, and getString throws ClassCastException if the key was stored
			// as a non-string type.
			maxHR = Integer.valueOf(sharedPreferences.getString(KEY_MAX_HR, "173"));
			restHR = Integer.valueOf(sharedPreferences.getString(KEY_REST_HR, "50"));
			vo2max = Integer.valueOf(sharedPreferences.getString(KEY_VO2MAX, "40"));
			upper1 = Integer.valueOf(sharedPreferences.getString(KEY_UPPER1, "145"));
			lower1 = Integer.valueOf(sharedPreferences.getString(KEY_LOWER1, "140"));
			upper2 = Integer.valueOf(sharedPreferences.getString(KEY_UPPER2, "0"));
			lower2 = Integer.valueOf(sharedPreferences.getString(KEY_LOWER2, "0"));
			upper3 = Integer.valueOf(sharedPreferences.getString(KEY_UPPER3, "0"));
			lower3 = Integer.valueOf(sharedPreferences.getString(KEY_LOWER3, "0"));
			zone1 = Integer.valueOf(sharedPreferences.getString(KEY_ZONE1, "156"));
			zone2 = Integer.valueOf(sharedPreferences.getString(KEY_ZONE2, "138"));
			zone3 = Integer.valueOf(sharedPreferences.getString(KEY_ZONE3, "121"));
			zone4 = Integer.valueOf(sharedPreferences.getString(KEY_ZONE4, "104"));
			// Read as booleans, so a value stored under one of these keys as a string throws
			// ClassCastException and ends the restore.
			autoStartStop = sharedPreferences.getBoolean(KEY_AUTO_START_STOP, true);
			enableHRM = sharedPreferences.getBoolean(KEY_ENABLE_HRM, true);
			enableGPS = sharedPreferences.getBoolean(KEY_ENABLE_GPS, true);
			dispH = Integer.valueOf(sharedPreferences.getString(KEY_DISP_H, "0"));
			dispM = Integer.valueOf(sharedPreferences.getString(KEY_DISP_M, "1"));
			dispL = Integer.valueOf(sharedPreferences.getString(KEY_DISP_L, "2"));			
			unitForVelocity = Integer.valueOf(sharedPreferences.getString(KEY_UNIT_FOR_VELOCITY, "0"));
			unitForHR = Integer.valueOf(sharedPreferences.getString(KEY_UNIT_FOR_HR, "0"));
			keepScreenOn = sharedPreferences.getBoolean(KEY_KEEP_SCREEN_ON, false);
			countdownTimer = sharedPreferences.getBoolean(KEY_COUNTDOWN_TIMER, false);
			enableSound = sharedPreferences.getBoolean(KEY_ENABLE_SOUND, true);
			autolapDist = Integer.valueOf(sharedPreferences.getString(KEY_AUTOLAP_DISTANCE, "1"));
			zoomLevel = Integer.valueOf(sharedPreferences.getString(KEY_ZOOM_LEVEL, "19"));
			exportFormat = Integer.valueOf(sharedPreferences.getString(KEY_EXPORT_FORMAT, "3"));
			notifyVersion = sharedPreferences.getString(KEY_NOTIFY_VERSION, "");

			result = true;
		} catch (ClassCastException | NumberFormatException e) {}

		return result;
	}

	/**
	 * Writes each field with the same type and key that restoreAll reads, so a save followed by a
	 * restore gives back the same values.
	 */
	public void saveAll() {
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putString(KEY_MAX_HR, String.valueOf(maxHR));
		editor.putString(KEY_REST_HR, String.valueOf(restHR));
		editor.putString(KEY_VO2MAX, String.valueOf(vo2max));
		editor.putString(KEY_UPPER1, String.valueOf(upper1));
		editor.putString(KEY_LOWER1, String.valueOf(lower1));
		editor.putString(KEY_UPPER2, String.valueOf(upper2));
		editor.putString(KEY_LOWER2, String.valueOf(lower2));
		editor.putString(KEY_UPPER3, String.valueOf(upper3));
		editor.putString(KEY_LOWER3, String.valueOf(lower3));
		editor.putString(KEY_ZONE1, String.valueOf(zone1));
		editor.putString(KEY_ZONE2, String.valueOf(zone2));
		editor.putString(KEY_ZONE3, String.valueOf(zone3));
		editor.putString(KEY_ZONE4, String.valueOf(zone4));
		editor.putBoolean(KEY_AUTO_START_STOP, autoStartStop);
		editor.putBoolean(KEY_ENABLE_HRM, enableHRM);
		editor.putBoolean(KEY_ENABLE_GPS, enableGPS);
		editor.putString(KEY_DISP_H, String.valueOf(dispH));
		editor.putString(KEY_DISP_M, String.valueOf(dispM));
		editor.putString(KEY_DISP_L, String.valueOf(dispL));
		editor.putString(KEY_UNIT_FOR_VELOCITY, String.valueOf(unitForVelocity));
		editor.putString(KEY_UNIT_FOR_HR, String.valueOf(unitForHR));
		editor.putBoolean(KEY_KEEP_SCREEN_ON, keepScreenOn);
		editor.putBoolean(KEY_COUNTDOWN_TIMER, countdownTimer);
		editor.putBoolean(KEY_ENABLE_SOUND, enableSound);
		editor.putString(KEY_AUTOLAP_DISTANCE, String.valueOf(autolapDist));
		editor.putString(KEY_ZOOM_LEVEL, String.valueOf(zoomLevel));
		editor.putString(KEY_EXPORT_FORMAT, String.valueOf(exportFormat));
		editor.putString(KEY_NOTIFY_VERSION, notifyVersion);

		// commit writes synchronously on the calling thread before returning.
		editor.commit();
	}

	/**
	 * Each live-view setter opens its own editor and commits a single key, so every call notifies
	 * registered change listeners separately; readers must use the getter that matches the stored
	 * type.
	 */
	public void setLiveViewAveHR(String value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(KEY_LIVEVIEW_AVEHR, value);
		editor.commit();
	}

	public void setLiveViewCounter(int value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(KEY_LIVEVIEW_COUNTER, value);
		editor.commit();
	}

	public void setLiveViewCurHR(String value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(KEY_LIVEVIEW_CURHR, value);
		editor.commit();
	}

	public void setLiveViewDistUnit(String value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(KEY_LIVEVIEW_DISTUNIT, value);
		editor.commit();
	}

	public void setLiveViewDistance(String value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(KEY_LIVEVIEW_DISTANCE, value);
		editor.commit();
	}

	public void setLiveViewDuration(String value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(KEY_LIVEVIEW_DURATION, value);
		editor.commit();
	}

	public void setLiveViewHRColor(int value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(KEY_LIVEVIEW_HRCOLOR, value);
		editor.commit();
	}

	public void setLiveViewHRUnit(String value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(KEY_LIVEVIEW_HRUNIT, value);
		editor.commit();
	}

	public void setLiveViewLapCount(int value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(KEY_LIVEVIEW_LAPCOUNT, value);
		editor.commit();
	}

	public void setLiveViewKeepScreen(boolean value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(KEY_LIVEVIEW_KEEPSCREEN, value);
		editor.commit();
	}

	public void setLiveViewLapDist(String value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(KEY_LIVEVIEW_LAPDIST, value);
		editor.commit();
	}

	public void setLiveViewLapProgress(int value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(KEY_LIVEVIEW_LAPPROGRESS, value);
		editor.commit();
	}

	public void setLiveViewLapTime0(int value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(KEY_LIVEVIEW_LAPTIME0, value);
		editor.commit();
	}

	public void setLiveViewLapTime1(int value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(KEY_LIVEVIEW_LAPTIME1, value);
		editor.commit();
	}

	public void setLiveViewLapTime2(int value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(KEY_LIVEVIEW_LAPTIME2, value);
		editor.commit();
	}

	public void setLiveViewMaxHR(String value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(KEY_LIVEVIEW_MAXHR, value);
		editor.commit();
	}

	/**
	 * Stored as an int, so reading this key back as a string would throw ClassCastException.
	 */
	public void setLiveViewStatus(int value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(KEY_LIVEVIEW_STATUS, value);
		editor.commit();
	}

	public void setLiveViewVelocity(String value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(KEY_LIVEVIEW_VELOCITY, value);
		editor.commit();
	}
}
