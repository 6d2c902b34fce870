package com.dorravio.unaerobic.utils;

import android.os.Build;

/**
 * What the app needs to know of the device model.
 */
public class ModelUtils {

    /** Sony's Xperia phones, which keep their system UI on the clock screen. */
    public static boolean isXperia() {
        return "Sony".equalsIgnoreCase(Build.MANUFACTURER) || Build.MODEL.toLowerCase().contains("xperia");
    }
}
