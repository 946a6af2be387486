/*
 * log() and logLocation() write debug lines to Logcat under two tags, logSentry() sends a message
 * to Sentry, and the other three methods discard their input.
 */
package tv.velvatra.stream.firebase.utils

import android.util.Log

import io.sentry.Sentry

object SnappLog {
    private const val TAG = "SnappLog"
    private const val TAG_LOCATION = "LocationLog"

    fun log(log: String) {
        Log.d(TAG, log)
    }

    fun logDebug(log: String) {

    }

    fun logError(log: String) {

    }

    fun logLocation(log: String) {
        Log.d(TAG_LOCATION, log)
    }

    fun logSplash(log: String) {

    }

    fun logSentry(log: String) {
        Sentry.captureMessage(log)
    }
}
