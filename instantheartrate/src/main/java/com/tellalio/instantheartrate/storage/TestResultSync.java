package com.tellalio.instantheartrate.storage;

import android.content.Context;

import com.tellalio.android.common.web.TellalioWebView;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the stored history to a web page that asked for it: the page gets the window event
 * "tellalio.history" with a JSON array of {"bpm", "time"} (time in ms), newest first.
 */
public class TestResultSync {

	public TestResultSync(Context context, TellalioWebView view) {
		TestResultDatabaseHelper.initInstance(context);
		JSONArray history = new JSONArray();
		try {
			for (TestResultDatabaseHelper.TestResult result : TestResultDatabaseHelper.getTestResults())
				history.put(new JSONObject().put("bpm", result.bpm).put("time", result.time));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		// The trigger puts the value between double quotes.
		view.trigger(new BasicNameValuePair("tellalio.history", history.toString().replace("\"", "\\\"")));
	}
}
