/*
 * Stand-in for the Wowza GoCoder SDK's WZLog (com.wowza.gocoder.sdk.api.logging), which no registry
 * serves: writes to the Android log while LOGGING_ENABLED is set.
 */
package com.wowza.gocoder.sdk.api.logging;

import android.util.Log;

import com.wowza.gocoder.sdk.api.errors.WZStreamingError;

public class WZLog {
    public static boolean LOGGING_ENABLED = false;

    public static void error(String tag, String message) {
        if (LOGGING_ENABLED) Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, WZStreamingError error) {
        error(tag, String.valueOf(error));
    }

    public static void info(String tag, String message) {
        if (LOGGING_ENABLED) Log.i(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        if (LOGGING_ENABLED) Log.d(tag, String.valueOf(message));
    }
}
