/*
 * Talks to the statistics server. check asks whether this device type already has data,
 * compilePublish turns the two sample series and the build details into a JSON string, and publish
 * posts that string as a form field on a background thread. Each series is summed up by its sample
 * count, its time span and three readings from its middle, with the axis values scaled back to
 * floats.
 */
package com.tellalio.instantheartrate.accelerometer;

import android.os.Build;

import com.tellalio.instantheartrate.AppParams;
import com.tellalio.android.common.Log;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Uploader {
	private static final String LOG_TAG = "Uploader";

	/**
	 * Returns an empty array unless there are more than SAMPLES_TO_UPLOAD samples. With 99
	 * samples, shift is (99 - 3) / 2 = 48, so indices 48, 49 and 50 are sent. Each goes out as
	 * [timestamp, x, y, z], with the axes divided back by SAMPLE_MULTIPLIER.
	 */
	private JSONArray packToJSONArray(ArrayList<long[]> data) {
		Log.i(LOG_TAG, "packToJSONArray");
		JSONArray result = new JSONArray();
		JSONArray pack = new JSONArray();
		if (data.size() > Config.SAMPLES_TO_UPLOAD) {
		    // Take a few samples from the middle of the series
		    int shift = (int) ((data.size() - Config.SAMPLES_TO_UPLOAD) / 2);
            for (int i = 0; i < Config.SAMPLES_TO_UPLOAD; i++) {
				try {
					long[] sample = data.get(shift + i);
					pack = new JSONArray();
					pack.put(sample[0]);
					pack.put(sample[1] / Config.SAMPLE_MULTIPLIER);
					pack.put(sample[2] / Config.SAMPLE_MULTIPLIER);
					pack.put(sample[3] / Config.SAMPLE_MULTIPLIER);
					result.put(pack);
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Reads the whole reply one byte at a time, drops newlines and parses it as an integer. It
	 * returns true only for 0, and false for any other number, a non-numeric reply or a connection
	 * error.
	 */
	public boolean check() {
		Log.i(LOG_TAG, "check");
		boolean result = false;
		try {
			URL url = new URL(String.format(Config.URL_CHECK, Build.DEVICE,
					Build.VERSION.RELEASE, Build.MANUFACTURER,
					AppParams.appPackage));
			Log.i(LOG_TAG, url.toString());
			URLConnection conn = url.openConnection();
			conn.connect();

			InputStream stream = conn.getInputStream();

			StringBuilder stringBuilder = new StringBuilder();
			int charCode;

			while ((charCode = stream.read()) != -1)
				stringBuilder.append((char) charCode);

			// A reply of 0 means no data is stored for this device yet
			result = (Integer.parseInt(stringBuilder.toString().replaceAll(
					"\\n", "")) == 0);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Counts are sent as list size plus one, so 99 stored readings are reported as 100, the number
	 * requested. If a put throws, the object keeps only the fields added before it.
	 */
	public String compilePublish(ArrayList<long[]> dataOn,
			ArrayList<long[]> dataOff) {
		Log.i(LOG_TAG, "compilePublish");
		JSONObject object = new JSONObject();

		try {
			object.put("manufacturer", Build.MANUFACTURER);
			object.put("device", Build.DEVICE);
			object.put("model", Build.MODEL);
			object.put("os_version", Build.VERSION.RELEASE);
			object.put("samples_screen_on", dataOn.size() + 1);
			object.put("sampling_time_on", getSamplingTime(dataOn));
			object.put("data_screen_on", packToJSONArray(dataOn));
			object.put("samples_screen_off", dataOff.size() + 1);
			object.put("sampling_time_off", getSamplingTime(dataOff));
			object.put("data_screen_off", packToJSONArray(dataOff));
			object.put("client_id", AppParams.appPackage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object.toString();
	}
	
	/**
	 * Returns the last sample's timestamp minus the first one's, in milliseconds, or 0 for an
	 * empty list. Samples are kept in arrival order, so this is the span of the series.
	 */
	long getSamplingTime(ArrayList<long[]> data){
		Log.i(LOG_TAG, "getSamplingTime");
		if (data.isEmpty())
			return 0;
		long start = data.get(data.size() - 1)[0];
		long end = data.get(0)[0];
		return start - end;
	}
	

	/**
	 * Returns true as soon as the thread starts. The result of the upload is only logged, and a
	 * failure is printed and dropped. type goes out as its own form field next to json.
	 */
	public boolean publish(final String json, final String type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i(LOG_TAG, "publish");
				try {
					HttpClient client = new DefaultHttpClient();
					HttpPost post = new HttpPost(Config.URL_UPLOAD);
					List<NameValuePair> pairs = new ArrayList<NameValuePair>(2);
					pairs.add(new BasicNameValuePair("json", json));
					pairs.add(new BasicNameValuePair("type", type));
					post.setEntity(new UrlEncodedFormEntity(pairs));
					HttpResponse response = client.execute(post);
					Log.i(LOG_TAG,
							"Status code: "
									+ response.getStatusLine().getStatusCode());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		return true;
	}
}
