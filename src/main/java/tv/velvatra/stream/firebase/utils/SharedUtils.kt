/*
 * Stateless device checks: a debuggable build, an active phone call, network presence and an
 * actual ping, plus the app's display name. Most of them read system services from the passed
 * context. canReachInternet() instead runs a shell ping and blocks until it exits.
 */
package tv.velvatra.stream.firebase.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build

object SharedUtils {

    fun isDebug(context: Context): Boolean {
        val applicationInfo = context.applicationContext.applicationInfo
        return (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }

    fun isDuringPhoneCall(context: Context): Boolean {
        val audioManager: AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return audioManager.mode == AudioManager.MODE_IN_CALL
    }

    fun isNetworkAvailable(context: Context?): Boolean {
        // A null context counts as connected rather than offline.
        if (context == null) { return true }
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val networkInfo = manager.activeNetworkInfo
            return networkInfo != null && networkInfo.isConnected
        }

        // From Android 10 on, the result is true if any network claims internet capability. This
        // does not mean the network is validated or is the active one.
        var activeNetwork = false

        val networks: Array<out Network> = manager.allNetworks
        if (networks.isNotEmpty()) {
            for (network in networks) {
                val capabilities = manager.getNetworkCapabilities(network)
                if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    activeNetwork = true
                }
            }
        }

        return activeNetwork
    }

    fun canReachInternet(): Boolean {
        var status: Boolean
        try {
            // Blocks the calling thread until ping exits. Exit code 0 means a reply came back, and
            // any exception while running ping counts as unreachable.
            val process: Process = Runtime.getRuntime().exec("ping -c 1 google.com")
            val returnVal = process.waitFor()
            // Closes the process's streams
            process.destroy()
            status = returnVal == 0
        } catch (e: Exception) {
            status = false
        }
        return status
    }

    fun getApplicationName(context: Context): String {
        val applicationInfo = context.applicationInfo
        val stringId = applicationInfo.labelRes
        // labelRes is 0 when the label is a literal string rather than a resource, so the
        // non-localized label is used in that case.
        return if (stringId == 0) applicationInfo.nonLocalizedLabel.toString() else context.getString(
            stringId
        )
    }
}
