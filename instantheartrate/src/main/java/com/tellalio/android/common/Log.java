/*
 * Wraps android.util.Log with a level filter. Each call writes only when Config.Log.LEVEL is at or
 * below that call's platform level, so raising the configured level silences the lower ones. The
 * forms without a tag use Config.Log.TAG.
 */
package com.tellalio.android.common;

import com.tellalio.android.common.util.Config;

/**
 * The log of the library and its apps: messages at Config.Log.LEVEL and above go to the platform
 * log, under the given tag or Config.Log.TAG.
 */
public class Log {

    public static void v(String tag, String msg) {
        if (Config.Log.LEVEL <= android.util.Log.VERBOSE) android.util.Log.v(tag, msg);
    }

    /**
     * String.format runs before the level is checked, so the formatting cost is paid even when
     * nothing is written, and bad format arguments throw here.
     */
    public static void v(String tag, String format, Object... args) {
        v(tag, String.format(format, args));
    }

    public static void d(String msg) {
        d(Config.Log.TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (Config.Log.LEVEL <= android.util.Log.DEBUG) android.util.Log.d(tag, msg);
    }

    public static void d(String tag, String format, Object... args) {
        d(tag, String.format(format, args));
    }

    public static void i(String msg) {
        i(Config.Log.TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (Config.Log.LEVEL <= android.util.Log.INFO) android.util.Log.i(tag, msg);
    }

    public static void i(String tag, String format, Object... args) {
        i(tag, String.format(format, args));
    }

    public static void e(String msg) {
        e(Config.Log.TAG, msg);
    }

    /**
     * ERROR is the highest level of the four, so it is filtered out only when LEVEL is set above
     * ERROR.
     */
    public static void e(String tag, String msg) {
        if (Config.Log.LEVEL <= android.util.Log.ERROR) android.util.Log.e(tag, msg);
    }
}
