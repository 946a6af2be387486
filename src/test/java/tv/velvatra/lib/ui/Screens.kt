package tv.velvatra.lib.ui

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import tv.velvatra.lib.IVelvatraCallback
import tv.velvatra.test.BackendRule

/**
 * Runs the main looper until [condition] holds; the repositories work on background dispatchers,
 * so this also waits for them (up to [timeoutMs]).
 */
fun BackendRule.idleUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
        Thread.sleep(20)
    }
}

/**
 * Creates the manifest's content providers (the Facebook SDK's init provider), as the system does
 * when the app's process starts; Robolectric creates them only on first use.
 */
fun startContentProviders() {
    val app = RuntimeEnvironment.getApplication()
    val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS)
    info.providers?.forEach { app.contentResolver.acquireContentProviderClient(it.authority)?.close() }
}

/** Gives the device's network the internet capability, which the repositories check first. */
fun connectToInternet() {
    val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val capabilities = ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    cm.allNetworks.forEach { shadowOf(cm).setNetworkCapabilities(it, capabilities) }
}

/** The host app's callback, recording what it hears as "name(argument)". */
class RecordingCallback : IVelvatraCallback {
    val heard = mutableListOf<String>()
    override fun onVerificationCodeSuccess(affiliateCode: String?) { heard += "onVerificationCodeSuccess($affiliateCode)" }
    override fun onVerificationCodeError(message: String?) { heard += "onVerificationCodeError($message)" }
    override fun onRegistrationReporterToAffiliateSuccess() { heard += "onRegistrationReporterToAffiliateSuccess()" }
    override fun onRegistrationReporterToAffiliateError(message: String?) { heard += "onRegistrationReporterToAffiliateError($message)" }
    override fun onUserSignUpSuccess(loginProvider: String) { heard += "onUserSignUpSuccess($loginProvider)" }
    override fun onUserDetailsUpdateSuccess() { heard += "onUserDetailsUpdateSuccess()" }
    override fun onHasGrantedLocationPermissions() { heard += "onHasGrantedLocationPermissions()" }
    override fun onLocationPermissionGranted() { heard += "onLocationPermissionGranted()" }
    override fun onLocationPermissionDenied() { heard += "onLocationPermissionDenied()" }
    override fun onLogout() { heard += "onLogout()" }
}
