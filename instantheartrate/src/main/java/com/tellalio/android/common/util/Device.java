package com.tellalio.android.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Collects useful information about the current device - it's screen specification, fragment and UID.
 */
public class Device {

	public static int MDPI = 160;
	public static int HDPI = 240;
	public static int LDPI = 120;
	public static int XHDPI = 320;

    /**
     * Encodes a string to SHA-1
     */
    public static String SHA1(String convertme)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // Input is encoded as ISO-8859-1; characters outside that set become '?' before hashing.
        final MessageDigest md = MessageDigest.getInstance("SHA-1");
        final byte[] b = convertme.getBytes("iso-8859-1");
        md.update(b, 0, b.length);
        return convertToHex(md.digest());
    }

    // Each byte is encoded as two hex digits, high nibble first
    private static final String convertToHex(byte[] data) {
        final StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // The byte is sign-extended before the shift, so the mask is needed: (byte) 0xAB
            // becomes 0x0FFFFFFA after >>> 4 and 0xA after masking, giving 'a', then 'b' from the
            // low nibble. A 20-byte SHA-1 digest yields 40 characters.
            int halfbyte = (data[i] >>> 4) & 0x0F;
            if ((0 <= halfbyte) && (halfbyte <= 9)) {
                buf.append((char) ('0' + halfbyte));
            } else {
                buf.append((char) ('a' + (halfbyte - 10)));
            }
            halfbyte = data[i] & 0x0F;
            buf.append((char) (halfbyte <= 9 ? '0' + halfbyte : 'a' + (halfbyte - 10)));
        }
        return buf.toString();
    }

    private static final String EXTRAS = "DEVICE_EXTRA";
    private static final String EXTRAS_UUID = "DEVICE_UUID";

    private static String fromPreferences(Context act) {
        return act.getSharedPreferences(EXTRAS, 0).getString(EXTRAS_UUID,
                null);
    }

    /**
     * Normally returns the 40-character string from SHA1. If hashing fails it falls back to a
     * 36-character random UUID.
     */
    private static String generate() {
        String extra;
        try {
            // Add some unique properties
            extra = SHA1(UUID.randomUUID().toString() + "|ts:"
                    + System.currentTimeMillis());
        } catch (final Exception e) {
            e.printStackTrace();
            extra = UUID.randomUUID().toString();
        }
        return extra;
    }

    /**
     * Filled once per process by the first non-null activity; later size changes, such as
     * rotation, are not picked up.
     */
    private static DisplayMetrics displayMetrics;

    /**
     * (!) Synchronous
     * @return the current screen's height
     */
    public static int getScreenHeight(Activity act) {
        // The first call must pass a non-null activity, or displayMetrics stays null and the field
        // access throws.
        initMetrics(act);
        return displayMetrics.heightPixels;
    }

    /**
     * (!) Synchronous
     * @return the current screen's width
     */
    public static int getScreenWidth(Activity act) {
        initMetrics(act);
        return displayMetrics.widthPixels;
    }

    public synchronized static String id(Context act) {
        // Reads ANDROID_ID from secure settings; the installation file and preferences play no
        // part here.
        return Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static final String INSTALLATION = "TELLALIO-INSTALLATION";

    public static void initMetrics(Activity act) {
        if (displayMetrics == null && act != null) {
            displayMetrics = new DisplayMetrics();
            act.getWindowManager().getDefaultDisplay()
                    .getMetrics(displayMetrics);
        }
    }

    /**
     * True only for text that UUID.fromString accepts; the SHA1 form from generate does not pass.
     */
    private static boolean isValid(String uuid) {
        boolean valid = true;
        try {
            final UUID each = UUID.fromString(uuid);
        } catch (final Exception e) {
            valid = false;
        }
        return valid;
    }

    private static String sID;

    /**
     * @return the current application's package name
     */
    public static String packageName(Context act) {
        return act.getPackageName();
    }

    private static String readInstallationFile(File installation)
            throws IOException {
        final RandomAccessFile f = new RandomAccessFile(installation, "r");
        final byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static void removePreferences(Context act) {
        // Clears every key in the DEVICE_EXTRA preferences, not just the UUID.
        act.getSharedPreferences(EXTRAS, 0).edit().clear().commit();
    }

    /**
     * @return the screen density in dots per inch
     */
    public static int screenDpi(Activity act) {
        initMetrics(act);
        return displayMetrics.densityDpi;
    }

    private static String toPreferences(Context act, String extra) {
        final SharedPreferences pref = act.getSharedPreferences(EXTRAS, 0);
        // The first stored value wins: an existing entry is returned and the argument is dropped.
        if (pref.contains(EXTRAS_UUID))
            extra = pref.getString(EXTRAS_UUID, null);
        else
            pref.edit().putString(EXTRAS_UUID, extra).commit();
        return extra;
    }

    /**
     * @return the application version name (from manifest)
     */
    public static String version(Context act) {
        String version;
        try {
            version = act.getPackageManager().getPackageInfo(
                    act.getPackageName(), 0).versionName;
        } catch (final Exception e) {
            e.printStackTrace();
            // An empty string, not null, means the version could not be read.
            version = "";
        }
        return version;
    }

    private static String writeInstallationFile(File installation, String uuid)
            throws IOException {
        if (uuid == null) {
            uuid = generate();
        }
        final FileOutputStream out = new FileOutputStream(installation);
        out.write(uuid.getBytes());
        out.close();
        return uuid;
    }
}
