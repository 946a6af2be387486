package tv.velvatra.test

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * What Android does before the app runs and Robolectric doesn't: it creates the manifest's content
 * providers (the libraries' start-up providers: WorkManager, process lifecycle, Facebook; the cropper's
 * file provider).
 */
fun startProviders(application: Application) {
    val packageInfo = application.packageManager.getPackageInfo(application.packageName, PackageManager.GET_PROVIDERS)
    for (provider in packageInfo.providers.orEmpty()) {
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildContentProvider(Class.forName(provider.name) as Class<ContentProvider>).create(provider)
    }
}

/** The device has an internet connection, or none. */
fun setOnline(application: Application, online: Boolean) {
    val connectivityManager = application.getSystemService(ConnectivityManager::class.java)
    val capabilities = ShadowNetworkCapabilities.newInstance()
    if (online) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.activeNetwork, capabilities)
}

/** Starts the activity that the app started last, as the system would. */
fun startNextActivity(application: Application): Activity = startActivity(shadowOf(application).nextStartedActivity)

/** Starts the activity that [intent] names, as the system would, and returns it once it is set up. */
fun startActivity(intent: Intent): Activity {
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(type, intent).setup().get()
}

/**
 * Runs the service that the app started last, as the system would: it must be a [type], which is
 * created and handed its start command.
 */
fun <T : Service> runStartedService(application: Application, type: Class<T>): T {
    val intent = shadowOf(application).nextStartedService
    assertEquals(type.name, intent.component!!.className)
    return Robolectric.buildService(type, intent).create().startCommand(0, 1).get()
}

/** The texts of the shown views under [view], in layout order. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
