package com.tellalio.android.common.util;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tells whether the internet can be reached.
 */
class Ping {

    /**
     * True when a well-known host answers an HTTP request within a few seconds.
     */
    static boolean google() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://www.google.com").openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.setRequestMethod("HEAD");
            int code = connection.getResponseCode();
            connection.disconnect();
            return code > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
