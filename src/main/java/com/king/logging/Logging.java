/*
 * Log helpers the Java layer shares; each writes to android.util.Log.
 */
package com.king.logging;

import android.util.Log;

public class Logging {
    private static final String TAG = "King";

    public static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, message);
    }

    public static void logException(String message, Throwable exception) {
        Log.e(TAG, message, exception);
    }
}
