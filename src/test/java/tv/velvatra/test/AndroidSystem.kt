package tv.velvatra.test

import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * What Android does before the app runs and Robolectric doesn't: it creates the manifest's content
 * providers (the libraries' start-up providers: WorkManager, process lifecycle, Facebook).
 */
fun startProviders(application: Application) {
    val packageInfo = application.packageManager.getPackageInfo(application.packageName, PackageManager.GET_PROVIDERS)
    for (provider in packageInfo.providers.orEmpty()) {
        @Suppress("UNCHECKED_CAST")
        Robolectric.setupContentProvider(Class.forName(provider.name) as Class<ContentProvider>, provider.authority)
    }
}

/** The device has an internet connection, or none. */
fun setOnline(application: Application, online: Boolean) {
    val connectivityManager = application.getSystemService(ConnectivityManager::class.java)
    val capabilities = ShadowNetworkCapabilities.newInstance()
    if (online) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.activeNetwork, capabilities)
}
