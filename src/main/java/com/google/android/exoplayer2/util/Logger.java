package com.google.android.exoplayer2.util;

import android.util.Log;

/**
 * The app's log: debug lines only while {@link #debugEnabled} is on, warnings and errors always.
 */
public final class Logger {
    private static final String TAG = "x";
    /**
     * Public and mutable, so any code can turn debug output on while the app runs.
     */
    public static boolean debugEnabled = false;

    private Logger() {
    }

    public static void debug(String msg) {
        // String.valueOf logs a null message as the text "null" instead of handing null to Log.
        if (debugEnabled) Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String msg, Throwable t) {
        if (debugEnabled) Log.d(TAG, String.valueOf(msg), t);
    }

    public static void warn(String msg, Throwable t) {
        Log.w(TAG, String.valueOf(msg), t);
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }
}
