/*
 * Stores speed-test results, the chosen streaming server and the time of the last speed test in
 * one private SharedPreferences file. That file is reached through a lazily created process-wide
 * instance. Typed public getters and setters go through a generic save(), which picks the put
 * method by runtime type, and a generic get(), which reads the full preference map and casts to
 * the caller's type. isNeedToStartUploadSpeedTest() compares the saved timestamp with the current
 * clock to decide whether a test is due, and logout() wipes the whole file.
 */
package tv.velvatra.stream.firebase.sharedPrefs

import android.content.Context
import android.content.SharedPreferences

import java.util.concurrent.TimeUnit

import tv.velvatra.stream.firebase.utils.SnappLog

class PreferencesHelper private constructor(val context: Context) {

    private var sharedPreferences: SharedPreferences

    companion object {
        private const val SHARED_PREFS = "velvatraSharedPrefs"
        private const val STREAMING_SERVER_STR = "streamingServerStr"
        private const val SPEED_TEST_VIDEO_ENCODING_BITRATE = "videoEncodingBitRate"
        private const val SPEED_TEST_BANDWIDTH_SPEED = "bandwidthSpeed"
        private const val LAST_SPEED_TEST_DATE_IN_MILLISECONDS = "lastSpeedTestDateInMilliseconds"
        private const val MINIMUM_MINUTES_FOR_SPEED_TEST = 30

        private var instance: PreferencesHelper? = null

        /**
         * Synchronized so two threads cannot both create an instance; only the application context
         * is kept, so a passed Activity is not held by the singleton.
         */
        @Synchronized
        @JvmStatic
        fun getInstance(
            context: Context
        ): PreferencesHelper {
            if (instance == null) {
                val applicationContext: Context = context.applicationContext
                instance = PreferencesHelper(applicationContext)
            }
            return instance!!
        }
    }

    init {
        sharedPreferences = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE)
    }

    /**
     * Reads through sharedPreferences.all, which builds a map of every entry, and then casts
     * unchecked. A stored value of another type is not caught here, and the ClassCastException
     * appears where the caller uses the result.
     */
    private operator fun <T> get(key: String): T? {
        return if (sharedPreferences.all[key] != null) sharedPreferences.all[key] as T? else null
    }

    private operator fun <T> get(key: String, defValue: T): T {
        return if (sharedPreferences.all[key] != null) sharedPreferences.all[key] as T else defValue
    }

    private fun has(key: String): Boolean {
        return sharedPreferences.contains(key)
    }

    /**
     * Returns early when the key is absent, so no editor is opened. commit() writes synchronously,
     * unlike save(), which uses apply().
     */
    private fun delete(key: String) {
        if (!sharedPreferences.contains(key)) return
        editor.remove(key).commit()
    }

    private val editor: SharedPreferences.Editor
        get() {
            return sharedPreferences.edit()
        }

    fun deleteSharedPreferences() {
        context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit().clear().apply()
    }

    /**
     * Each read of the editor property creates a new editor, so the local copy is needed: apply()
     * must run on the same editor that received the put.
     */
    private fun save(key: String, value: Any?) {
        val editor = editor
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Float -> editor.putFloat(key, value)
            is Long -> editor.putLong(key, value)
            is String -> editor.putString(key, value)
            is Enum<*> -> editor.putString(key, value.toString())
            // A null value writes nothing and leaves any earlier value in place, so
            // saveStreamingServer(null) does not clear a saved server.
            null -> {}
            else -> throw RuntimeException("Attempting to save non-supported preference")
        }
        editor.apply()
    }
    fun saveLastSpeedTestDateInMilliseconds() {
        setLastSpeedTestDateInMilliseconds(System.currentTimeMillis())
    }

    fun setLastSpeedTestDateInMilliseconds(dateInMilliseconds: Long) {
        SnappLog.log("PreferencesHelper-> setLastSpeedTestDateInMilliseconds dateInMilliseconds: $dateInMilliseconds")
        save(
            LAST_SPEED_TEST_DATE_IN_MILLISECONDS,
            dateInMilliseconds
        )
    }

    /**
     * A missing key gives -1, which isNeedToStartUploadSpeedTest() treats as never tested.
     */
    private val lastSpeedTestDateInMilliseconds: Long
        private get() = get(LAST_SPEED_TEST_DATE_IN_MILLISECONDS) ?: -1L

    fun isNeedToStartUploadSpeedTest(): Boolean {
        val lastSpeedTest = lastSpeedTestDateInMilliseconds
        if (lastSpeedTest < 0) {
            SnappLog.log("PreferencesHelper-> isNeedToStartUploadSpeedTest lastSpeedTest: $lastSpeedTest")
            return true
        }
        val timeSinceLastSpeedTest: Long = System.currentTimeMillis() - lastSpeedTest
        SnappLog.log("PreferencesHelper-> isNeedToStartUploadSpeedTest timeSinceLastSpeedTest in milliseconds: $timeSinceLastSpeedTest")
        val minutesSinceLastSpeedTest: Long =
            TimeUnit.MILLISECONDS.toMinutes(timeSinceLastSpeedTest)
        SnappLog.log("PreferencesHelper-> isNeedToStartUploadSpeedTest minutesSinceLastSpeedTest: $minutesSinceLastSpeedTest")
        // The comparison is strictly greater than 30 on truncated minutes. A test 30 min 59 s ago
        // gives 30 and returns false, while 31 minutes returns true. A timestamp in the future
        // gives a negative difference and also returns false.
        return if (minutesSinceLastSpeedTest > MINIMUM_MINUTES_FOR_SPEED_TEST) {
            SnappLog.log("PreferencesHelper-> isNeedToStartUploadSpeedTest:  WE NEED A SPEED TEST")
            true
        } else {
            SnappLog.log("PreferencesHelper-> isNeedToStartUploadSpeedTest:  WE DON'T NEED A SPEED TEST")
            false
        }
    }

    fun saveStreamingServer(serverStr: String?) {
        save(STREAMING_SERVER_STR, serverStr)
    }

    val streamingServerStr: String? get() = get(STREAMING_SERVER_STR)

    fun saveSpeedTestVideoEncodingBitRate(videoEncodingBitRate: Int?) {
        save(SPEED_TEST_VIDEO_ENCODING_BITRATE, videoEncodingBitRate)
    }

    /**
     * Null if never saved; the value is an Int because save() stored it with putInt.
     */
    fun getSpeedTestVideoEncodingBitRate(): Int? {
        return get(SPEED_TEST_VIDEO_ENCODING_BITRATE)
    }

    fun saveSpeedTestBandwidthSpeed(bandwidthSpeed: Int?) {
        save(SPEED_TEST_BANDWIDTH_SPEED, bandwidthSpeed)
    }

    fun getSpeedTestBandwidthSpeed(): Int? {
        return get(SPEED_TEST_BANDWIDTH_SPEED)
    }

    /**
     * Clears every key, including the speed-test timestamp, so the next
     * isNeedToStartUploadSpeedTest() returns true.
     */
    fun logout() = deleteSharedPreferences()
}
