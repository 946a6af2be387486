/*
 * Adapts the GDPR dialog's two answers to an IGDPRCallback. Each answer is logged. Only an accept
 * writes to PrefsProvider, and it does so before the caller is told; a denial leaves the stored
 * value alone.
 */
package tv.velvatra.lib.ui.activities

import tv.velvatra.lib.callbacks.IGDPRCallback
import tv.velvatra.lib.sharedPrefs.PrefsProvider
import tv.velvatra.lib.ui.dialogs.GDPRShortDialogFragment
import tv.velvatra.stream.firebase.utils.SnappLog

/**
 * Passes the GDPR dialog's answer on to the caller's callback. An accept is stored first.
 */
class GdprDialogCallback(
    private val callback: IGDPRCallback,
    private val provider: PrefsProvider
) : GDPRShortDialogFragment.Callback {

    override fun onPermissionsGranted() {
        SnappLog.log("GdprDialogCallback-> onPermissionsGranted")
        // This is set before the callback runs, so whatever the callback starts comes after the
        // accept has been written.
        provider.setAcceptedGDPR(true)
        callback.onPermissionsGranted()
    }

    override fun onPermissionsDenied() {
        SnappLog.log("GdprDialogCallback-> onPermissionsDenied")
        callback.onPermissionsDenied()
    }
}
