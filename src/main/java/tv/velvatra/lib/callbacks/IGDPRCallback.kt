package tv.velvatra.lib.callbacks

/**
 * The user's answer to the GDPR dialog.
 */
interface IGDPRCallback {
    fun onPermissionsGranted()
    fun onPermissionsDenied()
}
