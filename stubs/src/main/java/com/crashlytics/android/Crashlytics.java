/*
 * Stand-in for Crashlytics, a crash reporting service that can't be had: a logged exception goes
 * to the log only.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
	public static void logException(Throwable throwable) {
		Log.e("Crashlytics", "logged", throwable);
	}
}
