package com.tellalio.android.common.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * The main class for downloading and saving the file for the offline mode
 */
public class OfflineDownloader {
    public static final String LOG_TAG = "OfflineDownloader";

    public static final String EXTRACTED_NAME = "offline";

    public static boolean deleteFolder(File folder) {
        if (folder.exists()) {
            File[] files = folder.listFiles();
            if (files == null) {
                return true; // not a directory or could not be listed
            }
            for (int i = 0; i < files.length; i++) {
                // Recursive call for going into the folder
                if (files[i].isDirectory()) {
                    deleteFolder(files[i]);
                } else files[i].delete();
            }
        }
        return (folder.delete());
    }

    public static String download(String url) {
        String back = null;
        try {
            URL newUrl = new URL(url);
            File outputFile = new File(Environment.getExternalStorageDirectory(), "tmp.dat");
            HttpURLConnection connection = (HttpURLConnection) newUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoInput(true);

            connection.connect();
            FileOutputStream fos = new FileOutputStream(outputFile);
            InputStream is = connection.getInputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            is.close();
            fos.close();
            return outputFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return back;
    }

    /**
     * Extracts the name from the download URL
     *
     * @param url the download URL
     * @return the actual name
     */
    public static String extractFileName(String url) {
        String ret = null;
        try {
            URL u = new URL(url);
            String[] tmp = u.getFile().split("/");
            ret = tmp[tmp.length - 1].replace(".zip", "").split("_")[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static int getVersion(String versionUrl) {
        int v = -1;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(versionUrl).openStream()));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
            JSONObject json = new JSONObject(builder.toString());
            String version = json.getJSONObject("html5bundle").getString("version");

            v = Integer.parseInt(version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Scans the folder to detect the version
     *
     * @param saveLocation the folder holding the extracted versions
     * @return the highest version found, 0 if none
     */
    public static int latestVersion(String saveLocation) {
        int ret = 0;
        try {
            File f = new File(saveLocation);
            File[] files = f.listFiles();
            for (File inFile : files) {
                if (inFile.getName().contains(EXTRACTED_NAME)) {
                    String[] tmp = inFile.getName().split("-v");
                    if (tmp.length > 0) {
                        try {
                            int value = Integer.valueOf(tmp[tmp.length - 1]);
                            if (value > ret) ret = value;
                        } catch (NumberFormatException nfe) {
                            // fail silently
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The zip template does not change where the versions are extracted.
     */
    public static String latestVersionPath(String zipUrl, String saveLocation) {
        return latestVersionPath(saveLocation);
    }

    public static String latestVersionPath(String saveLocation) {
        return latestVersion(saveLocation) > 0 ? saveLocation + "/" + OfflineDownloader.EXTRACTED_NAME + "-v" + OfflineDownloader.latestVersion(saveLocation) : null;
    }

    /**
     * The main wrappper function
     * Starts a new thread which does the dirty job
     *
     * @param zipUrl       the zip that holds the html5 app
     * @param versionUrl   the json that holds the version
     * @param extractPath  the path to which the zip will be extracted to
     */
    public static void magic(String zipUrl, String versionUrl, String extractPath) {
        new Thread(new Load(zipUrl, versionUrl, extractPath)).start();
    }

    /**
     * Fetches the calling app's own bundle: the templates are filled with its package and
     * platform, and the bundle is extracted under IHROfflineData on the external storage.
     */
    public static void bareCall(Context context) {
        String app = String.format("http://dev.backend.example/appsupport/%s/android/", context.getPackageName());
        magic(app + "html5bundle_%s.zip", app + "settings",
                new File(Environment.getExternalStorageDirectory(), "IHROfflineData").getAbsolutePath());
    }
}
