/*
 * Stand-in for Google Analytics' Tracker: it keeps the hits sent, which go nowhere, each with the
 * screen name set when it was sent.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	private final List<Map<String, String>> hits = new ArrayList<>();
	private String screenName;

	Tracker() {
	}

	public synchronized void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public synchronized void send(Map<String, String> hit) {
		Map<String, String> sent = new HashMap<>(hit);
		if (screenName != null) sent.put("screen", screenName);
		hits.add(sent);
	}

	/** The hits sent so far. */
	public synchronized List<Map<String, String>> getHits() {
		return new ArrayList<>(hits);
	}
}
