/*
 * Stand-in for the Flurry analytics SDK, an analytics service that can't be had: it keeps the
 * events of the open sessions, which go nowhere.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class FlurryAgent {
	private static final List<String> events = new ArrayList<>();
	private static int sessions = 0;

	private FlurryAgent() {
	}

	public static synchronized void onStartSession(Context context, String apiKey) {
		sessions++;
	}

	public static synchronized void onEndSession(Context context) {
		sessions--;
	}

	public static synchronized void onEvent(String eventId) {
		events.add(eventId);
	}

	/** The events received so far. */
	public static synchronized List<String> getEvents() {
		return new ArrayList<>(events);
	}

	/** How many sessions are open. */
	public static synchronized int getSessions() {
		return sessions;
	}
}
