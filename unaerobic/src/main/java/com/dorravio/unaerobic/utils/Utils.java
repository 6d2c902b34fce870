package com.dorravio.unaerobic.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * The app's font, the screen's sizes in pixels, time texts and the export folder.
 */
public class Utils {

    public static Typeface roboto_light;
    public static int height;
    public static int width;
    /** The smaller side of the screen. */
    public static int smallerDim;
    /** The smaller of the width and half the height: the side of a dial when two are stacked. */
    public static int smaller2dim;
    private static float density = 1;
    /** The name the next exported file gets. */
    public static String saveChartFile = "unaerobic";

    /** Loads the font and the screen's sizes; the app calls it when it starts. */
    public static void init(Context context) {
        roboto_light = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_light.ttf");
        setSizes(context.getResources().getDisplayMetrics());
    }

    /** Takes the sizes of the screen the activity is shown on. */
    public static void resolvePlatform(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        setSizes(metrics);
    }

    private static void setSizes(DisplayMetrics metrics) {
        density = metrics.density;
        height = metrics.heightPixels;
        width = metrics.widthPixels;
        smallerDim = Math.min(width, height);
        smaller2dim = Math.min(width, height / 2);
    }

    public static int dpToPix(int dp) {
        return (int) (dp * density + 0.5f);
    }

    /** 75 gives "1:15". */
    public static String timeToString(int seconds) {
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    /** The file in the external storage folder "unaerobic" that saveChartFile names, with the extension. */
    public static File getFileExportTo(String extension) {
        File folder = new File(Environment.getExternalStorageDirectory(), "unaerobic");
        folder.mkdirs();
        return new File(folder, saveChartFile + extension);
    }
}
