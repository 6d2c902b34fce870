/*
 * Holds app-wide constants in nested classes: a debug switch, the package name, logging settings
 * and the default share texts that ShareList falls back on.
 */
package com.tellalio.android.common.util;

/**
 * A generic, global configuration class.
 */
public class Config {


    public static class Build {
        public static final boolean DEBUG = true;
    }

    public class App {
        public static final String PACKAGE = "com.tellalio.android.common";
    }

    public class Log {
        /**
         * DEBUG is true here, so LEVEL is 2; otherwise it would be 5.
         */
        public static final int LEVEL = Build.DEBUG ? 2 : 5;
        public static final String TAG = "AndroidCommon";
        public static final boolean EXCEPTIONS = true;
    }

    public class Social {
        public static final String DEFAULT_GENERAL = "Acme - The Mobile Health Revolution Has Begun";
        public static final String DEFAULT_FACEBOOK = "http://acme.example";
        public static final String DEFAULT_TWITTER = "http://acme.example";
    }
}
