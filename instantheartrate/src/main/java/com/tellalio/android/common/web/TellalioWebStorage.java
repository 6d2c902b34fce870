package com.tellalio.android.common.web;

import android.content.Context;
import android.util.Log;

import com.tellalio.android.common.db.LocalStorageDatabaseHelper;

/**
 * Our own implementation of WebStorage
 * <p/>
 * Class connecting Java side functionality to the HTML5 app
 * <p/>
 */
public class TellalioWebStorage {
    public static final String INTERFACE_NAME = "tellalioLocalStorage";

    private static final String LOG_TAG = "TellalioWebStorage";

    private static TellalioWebStorage instance;

    private LocalStorageDatabaseHelper preferences;

    /**
     * Our own storage implementation
     *
     * @param context
     */
    private TellalioWebStorage(final Context context) {
        Log.d(LOG_TAG, "new TellalioWebStorage instance");
        this.preferences = LocalStorageDatabaseHelper.get(context);
    }

    /**
     * Get declared singleton instance
     *
     * @return Already declared singleton instance
     */
    public static TellalioWebStorage get() {
        Log.d(LOG_TAG, "get()");
        return TellalioWebStorage.instance;
    }

    /**
     * Get reference to singleton instance, creating it if needed
     *
     * @param context
     *            Context used to open the storage
     * @return Reference to singleton instance
     */
    public static TellalioWebStorage get(final Context context) {
        if (TellalioWebStorage.instance == null) {
            TellalioWebStorage.instance = new TellalioWebStorage(context);
        }
        Log.d(LOG_TAG, "get()");
        return TellalioWebStorage.instance;
    }

    public String get(final String key) {
        Log.d(LOG_TAG,
                String.format("get(%s) -> %s", key, this.preferences.get(key,
                        "N/A")));
        return this.preferences.get(key);
    }

    public String getItem(final String key) {
        return this.get(key);
    }

    public void remove(final String key) {
        Log.d(LOG_TAG, String.format("remove(%s)", key));
        this.preferences.remove(key);
    }

    public void removeItem(final String key) {
        this.remove(key);
    }

    public void set(final String key, final String value) {
        Log.d(LOG_TAG, String.format("set(%s, %s)", key, value));
        this.preferences.set(key, value);
    }

    public void setItem(final String key, final String value) {
        this.set(key, value);
    }
}
