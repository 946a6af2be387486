package tv.velvatra.lib.mapApp

import android.Manifest
import android.app.Activity
import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.velvatra.lib.VelvatraSDK
import tv.velvatra.lib.mapApp.presentation.map.view.MapsActivity
import tv.velvatra.lib.newsConfig
import tv.velvatra.lib.sharedPrefs.PrefsProvider
import tv.velvatra.lib.startSdkTest
import tv.velvatra.test.BackendRule
import tv.velvatra.test.startNextActivity
import tv.velvatra.test.texts

/**
 * The host's side of the map jobs: the SDK initialised for a reporter of the data file, the map
 * opened the way the SDK opens it, and what the screen shows.
 */
object MapScreen {

    val app: Application get() = RuntimeEnvironment.getApplication()

    /** The host inits the SDK for uid1 of the data file, registered with [affiliateId] (or not), last seen in Amsterdam. */
    fun initSdk(affiliateId: String = "aff1", loggedIn: Boolean = true) {
        startSdkTest()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        PrefsProvider(app).apply {
            putAffiliateId(affiliateId)
            putCurrentReporterRegister(loggedIn)
            putCurrentReporterName("Ann")
            putLocation(52.3702, 4.8952)
        }
        VelvatraSDK.init(app, newsConfig)
    }

    /** Follows the activity the SDK started last, as the system would. */
    fun startNext(backend: BackendRule): Activity {
        val activity = startNextActivity(app)
        backend.idle()
        return activity
    }

    /**
     * Runs the main looper's due tasks one at a time, waiting for work the app does off it
     * (geocoding), until [condition] holds. The condition must not inflate views (that posts tasks).
     */
    fun stepUntil(condition: () -> Boolean) {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("the screen never got there")
            val next = looper.nextScheduledTaskTime.toMillis()
            if (next == 0L || next > SystemClock.uptimeMillis()) Thread.sleep(5) else looper.runOneTask()
        }
    }

    fun openMap(backend: BackendRule): MapsActivity {
        VelvatraSDK.openMapActivity()
        return startNext(backend) as MapsActivity
    }


    /** The texts of every row of [list], each bound as the list binds it (a list shows only those that fit). */
    fun rows(list: RecyclerView): List<List<String>> {
        val adapter = list.adapter!!
        return (0 until adapter.itemCount).map { pos ->
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(pos))
            adapter.bindViewHolder(holder, pos)
            texts(holder.itemView)
        }
    }

    /** Scrolls [list] to the row that holds [text] and taps it. */
    fun clickRow(list: RecyclerView, text: String, backend: BackendRule) {
        list.scrollToPosition(rows(list).indexOfFirst { it.contains(text) })
        backend.idle()
        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(text) }.performClick()
        backend.idle()
    }
}
