package tv.velvatra.lib.mapApp

import android.Manifest
import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.WorkManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.velvatra.lib.VelvatraConfig
import tv.velvatra.lib.VelvatraSDK
import tv.velvatra.lib.mapApp.presentation.map.view.MapsActivity
import tv.velvatra.lib.sharedPrefs.PrefsProvider
import tv.velvatra.test.BackendRule

/**
 * The host's side of the map jobs: the SDK initialised for a reporter of the data file, the map
 * opened the way the SDK opens it, and what the screen shows.
 */
object MapScreen {

    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Uid1 of the data file, registered with [affiliateId], last seen in Amsterdam. */
    fun initSdk(affiliateId: String = "aff1", lat: Double = 52.3702, lng: Double = 4.8952, loggedIn: Boolean = true) {
        // The SDK enqueues its updater work at init; a host app gets WorkManager from androidx.startup.
        runCatching { WorkManager.initialize(app, Configuration.Builder().build()) }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        PrefsProvider(app).apply {
            putAffiliateId(affiliateId)
            putCurrentReporterRegister(loggedIn)
            putCurrentReporterName("Ann")
            putLocation(lat, lng)
        }
        VelvatraSDK.init(app, VelvatraConfig("news-secret", "NEWS1", guestLoginEnable = true))
    }

    /** Follows the activity the SDK started last, as the system would. */
    fun startNext(backend: BackendRule): android.app.Activity {
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<android.app.Activity>, intent).setup().get()
        backend.idle()
        return activity
    }

    fun openMap(backend: BackendRule): MapsActivity {
        VelvatraSDK.openMapActivity()
        return startNext(backend) as MapsActivity
    }

    /** The texts of the shown views under [view], in layout order. */
    fun texts(view: View): List<String> {
        if (view.visibility != View.VISIBLE) return emptyList()
        if (view is TextView) return listOf(view.text.toString())
        if (view !is ViewGroup) return emptyList()
        return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    }

    fun texts(activity: android.app.Activity): List<String> = texts(activity.window.decorView)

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
