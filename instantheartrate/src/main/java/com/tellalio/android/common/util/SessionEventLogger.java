package com.tellalio.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.SoftReference;

public class SessionEventLogger {

    private static final String PREF = "SessionLoggerPreferences";

    private static SoftReference<SessionEventLogger> loggerInstance;

    private SharedPreferences preferences;

    private SessionEventLogger(Context context) {
        this.preferences = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        this.preferences.edit().clear().commit();
    }

    public static SessionEventLogger get(Context context) {
        if (loggerInstance == null || loggerInstance.get() == null) {
            loggerInstance = new SoftReference<SessionEventLogger>(
                    new SessionEventLogger(context));
        }
        return loggerInstance.get();
    }

    /**
     * Add the event, and start counting it if its the first occurrence
     *
     * @param event the name of the event
     */
    public void event(String event) {
        preferences.edit().putInt(event,
                preferences.getInt(event, 0) + 1).commit();
    }

    /**
     * Returns the number of occurences
     *
     * @param event the name of the event
     * @return number of occurences, 0 if none
     */
    public int getCount(String event) {
        return preferences.getInt(event, 0);
    }
}
