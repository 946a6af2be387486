/*
 * Stateless helpers for common app tasks: trimming and capitalizing text, converting bit rates,
 * formatting timestamps, and building HLS playlist URLs from a broadcast config and a quality.
 * Other helpers check foreground state and the host package, validate emails, record invited event
 * ids in shared preferences, and build a map directions URI.
 */
package tv.velvatra.lib.util

import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.text.TextUtils
import android.util.Patterns
import com.wowza.gocoder.sdk.api.broadcast.WZBroadcastConfig
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt
import tv.velvatra.lib.databaseTypes.Broadcast

object Utils {
    @JvmStatic
    fun removeWhiteSpaces(text: String): String = text.replace("\\s+".toRegex(), "")

    /**
     * Divides by 1024 and rounds to the nearest whole number only above 1024, so 2048 gives 2 and
     * 1536 gives 2. Values of 1024 or less come back unchanged.
     */
    fun bpsToKbps(bps: Int): Int {
        return if (bps > 1024) {
            (bps / 1024f).roundToInt()
        } else {
            bps
        }
    }

    fun capitalize(line: String?): String {
        // A null or empty line gives an empty string rather than null.
        return if (!line.isNullOrEmpty()) {
            // Only the first character is upper-cased and the rest is kept as is, so "hello world"
            // becomes "Hello world".
            Character.toUpperCase(line[0]) + line.substring(1)
        } else {
            ""
        }
    }

    fun getDate(timeStamp: Long): String {
        return try {
            // The timestamp is read as milliseconds since the epoch and formatted in the device's
            // default locale and time zone; any exception yields "xx".
            val sdf = SimpleDateFormat("HH:mm:ss dd/MM/yyyy", Locale.getDefault())
            sdf.format(Date(timeStamp))
        } catch (e: Exception) {
            "xx"
        }
    }

    fun hlsUrlFromBroadcastConfig(viewingServerUrl: String, bc: WZBroadcastConfig, quality: Broadcast.Quality?): String {
        // The quality picks a suffix on the stream name. With server S, application A and stream
        // B, p720 gives S/A/B_720p/playlist.m3u8?DVR, while null or any other quality uses plain
        // B.
        return when (quality) {
            Broadcast.Quality.SOURCE -> "$viewingServerUrl/${bc.applicationName}/${bc.streamName}_source/playlist.m3u8?DVR"
            Broadcast.Quality.p720 -> "$viewingServerUrl/${bc.applicationName}/${bc.streamName}_720p/playlist.m3u8?DVR"
            Broadcast.Quality.p360 -> "$viewingServerUrl/${bc.applicationName}/${bc.streamName}_360p/playlist.m3u8?DVR"
            else -> "$viewingServerUrl/${bc.applicationName}/${bc.streamName}/playlist.m3u8?DVR"
        }
    }

    fun isAppInForeground(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The system may return null for the process list, which is treated as not in the
        // foreground.
        val appProcesses = activityManager.runningAppProcesses ?: return false
        // Counts as foreground only when a process with this app's package name reports foreground
        // importance.
        return appProcesses.any { appProcess -> appProcess.processName == context.packageName && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND }
    }

    /**
     * True only for three fixed package names, compared exactly.
     */
    fun isVelvatraHost(applicationContext: Context): Boolean {
        return applicationContext.packageName == "tv.velvatra.affiliates" ||
                applicationContext.packageName == "tv.velvatra.affiliates.debug" ||
                applicationContext.packageName == "com.example.snappersapp"
    }

    fun isValidEmail(target: CharSequence?): Boolean {
        // Null or empty input returns false without running the address pattern.
        return if (TextUtils.isEmpty(target)) {
            false
        } else {
            Patterns.EMAIL_ADDRESS.matcher(target).matches()
        }
    }

    fun saveEventIdLocally(context: Context, eventId: String?) {
        val sharedPrefs: SharedPreferences = context.getSharedPreferences("VELVATRA_PREFS", Context.MODE_PRIVATE)
        val editor = context.getSharedPreferences("VELVATRA_PREFS", Context.MODE_PRIVATE).edit()
        // Null means nothing has been stored yet under this key.
        val storedSet = sharedPrefs.getStringSet("INVITED_EVENTS_LIST", null)
        if (storedSet != null) {
            // The set returned by the preferences must not be modified in place
            val updatedSet = HashSet<String?>(storedSet)
            updatedSet.add(eventId)
            editor.putStringSet("INVITED_EVENTS_LIST", updatedSet)
        } else {
            val newSet = HashSet<String?>()
            if (eventId != null) {
                newSet.add(eventId)
            }
            // With a null id an empty set is still written, so the key exists afterwards.
            editor.putStringSet("INVITED_EVENTS_LIST", newSet)
        }
        // apply() commits in the background, so a read right after this call sees the new set in
        // memory.
        editor.apply()
    }

    /**
     * Builds a google maps directions uri for the given destination
     *
     * @param location   destination address
     */
    fun locationToGMapUri(location: String?): Uri {
        // Encodes with UTF-8, so spaces become "+". If that charset is refused, it falls back to
        // the platform default encoder.
        val destinationParam = try {
            "&destination=" + URLEncoder.encode(location, "utf-8")
        } catch (e: UnsupportedEncodingException) {
            "&destination=" + URLEncoder.encode(location)
        }
        // The encoded destination is appended after api=1 to form the directions query.
        return Uri.parse("https://www.google.com/maps/dir/?api=1$destinationParam")
    }
}
