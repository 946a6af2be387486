/*
 * Wraps android.util.Log behind a static debug switch and a replaceable tag, both shared by every
 * caller in the package.
 */
package tv.velvatra.stream.camera2.video.ffmpeg;

/**
 * Log helper; writes only when debug is enabled.
 */
class Log {

    private static String TAG = "FFmpeg";
    /**
     * Off by default, so every logging method does nothing until setDebug(true) is called.
     */
    private static boolean DEBUG = false;

    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }

    /**
     * Applies to every later message, since each call reads the tag afresh.
     */
    public static void setTag(String tag) {
        TAG = tag;
    }

    static void d(Object msg) {
        if (DEBUG) {
            // A null message is logged as an empty string.
            android.util.Log.d(TAG, (msg != null) ? msg.toString() : "");
        }
    }

    static void e(Object msg) {
        if (DEBUG) {
            android.util.Log.e(TAG, (msg != null) ? msg.toString() : "");
        }
    }

    static void w(Object msg) {
        if (DEBUG) {
            android.util.Log.w(TAG, (msg != null) ? msg.toString() : "");
        }
    }

    static void i(Object msg) {
        if (DEBUG) {
            android.util.Log.i(TAG, (msg != null) ? msg.toString() : "");
        }
    }

    static void v(Object msg) {
        if (DEBUG) {
            android.util.Log.v(TAG, (msg != null) ? msg.toString() : "");
        }
    }

    static void e(Object msg, Throwable tr) {
        if (DEBUG) {
            android.util.Log.e(TAG, (msg != null) ? msg.toString() : "", tr);
        }
    }

    /**
     * Logs only the throwable's stack trace, with an empty message.
     */
    static void e(Throwable tr) {
        if (DEBUG) {
            android.util.Log.e(TAG, "", tr);
        }
    }
}
