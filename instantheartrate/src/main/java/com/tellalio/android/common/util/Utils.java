/*
 * Converts dp to pixels using display metrics cached in static fields on the first getInstance
 * call, and reads the version name of a class's package.
 */
package com.tellalio.android.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.util.DisplayMetrics;

public class Utils {

    static Utils instance;

    public static float density;

    public static int height;

    public static int width;

    public static final int listDividerColors[] = {
            Color.TRANSPARENT, Color.rgb(104, 104, 104), Color.TRANSPARENT
    };

    /**
     * Metrics are captured once, so later calls with another context return the same values; dp2px
     * reads density, which stays 0 until this has run.
     */
    public static Utils getInstance(Context context) {
        if (instance == null) {
            final DisplayMetrics dm = context.getResources()
                    .getDisplayMetrics();
            density = dm.density;
            height = dm.heightPixels;
            width = dm.widthPixels;
            instance = new Utils();
        }
        return instance;
    }

    public int dp2px(float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 7 dp at
        // density 1.5 is 10.5, plus 0.5 gives 11.
        return (int) (dp * density + 0.5f);
    }

    public int dp2px(int dp) {
        return (int) (dp * density + 0.5f);
    }

    /**
     * Get the version name of the package the given class belongs to
     *
     * @param context
     * @param cls
     * @return the version name, "1" if it could not be fetched
     */
    public static String getVersionName(Context context, Class<?> cls) {
        try {
            ComponentName comp = new ComponentName(context, cls);
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                    comp.getPackageName(), 0);
            return pinfo.versionName;
        } catch (Exception e) {
            // Any failure, such as an unknown package, falls through to the version name "1".
            com.tellalio.android.common.Log.e("Could not fetch version name");
        }
        return "1";
    }
}
