package com.tellalio.instantheartrate;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.instantheartrate.accelerometer.Uploader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The readings of the measurements: save() adds those of this run to the stored ones, publish()
 * sends the stored ones to the device statistics server and forgets them.
 */
public class BeatStatistics {

	private static final String PREFERENCES = "BeatStatistics";
	private static final String EVENTS = "events";
	private static BeatStatistics instance;

	private final JSONArray events = new JSONArray();

	public static synchronized BeatStatistics getInstance(Context context) {
		if (instance == null)
			instance = new BeatStatistics();
		return instance;
	}

	/** A completed reading and the frame rate it was measured at. */
	public synchronized void add(int bpm, int framerate) {
		try {
			events.put(new JSONObject().put("time", System.currentTimeMillis()).put("bpm", bpm).put("framerate", framerate));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONArray stored(SharedPreferences preferences) {
		try {
			return new JSONArray(preferences.getString(EVENTS, "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	public synchronized void save(Context context) {
		if (events.length() == 0)
			return;
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		JSONArray all = stored(preferences);
		for (int i = 0; i < events.length(); i++)
			all.put(events.opt(i));
		preferences.edit().putString(EVENTS, all.toString()).commit();
		while (events.length() > 0)
			events.remove(0);
	}

	public synchronized void publish(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		JSONArray all = stored(preferences);
		if (all.length() == 0)
			return;
		new Uploader().publish(all.toString(), "beat_statistics");
		preferences.edit().remove(EVENTS).commit();
	}
}
