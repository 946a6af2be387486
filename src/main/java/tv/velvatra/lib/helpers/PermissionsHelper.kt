package tv.velvatra.lib.helpers

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import pub.devrel.easypermissions.EasyPermissions
import tv.velvatra.lib.R

/**
 * Runtime permission checks, and the way to the app's settings once a permission is permanently
 * denied.
 */
object PermissionsHelper {
    /**
     * BasePermissionsActivity checks the permissions again when the settings screen returns this
     * request code.
     */
    private const val REQUEST_CODE_APP_PERMISSION_SETTINGS = 430

    val LOCATION_PERMISSIONS = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    val ACCESS_BACKGROUND_LOCATION_PERMISSION = arrayOf(
        Manifest.permission.ACCESS_BACKGROUND_LOCATION
    )

    fun hasLocationPermissions(context: Context): Boolean =
        EasyPermissions.hasPermissions(context, *LOCATION_PERMISSIONS)

    /**
     * The fused provider gives a fix with either the fine or the coarse permission.
     */
    fun hasFusedLocationPermissions(context: Context): Boolean =
        LOCATION_PERMISSIONS.any { EasyPermissions.hasPermissions(context, it) }

    /**
     * Before Android Q there is no separate background permission: the location permissions
     * cover it.
     */
    fun hasAccessBackgroundLocationPermission(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return hasLocationPermissions(context)
        return EasyPermissions.hasPermissions(context, *ACCESS_BACKGROUND_LOCATION_PERMISSION)
    }

    fun hasNotificationPermissions(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        return EasyPermissions.hasPermissions(context, Manifest.permission.POST_NOTIFICATIONS)
    }

    fun hasForegroundServiceDataSyncPermission(context: Context): Boolean {
        // From API 34 a data-sync foreground service needs this permission.
        if (Build.VERSION.SDK_INT < 34) return true
        return EasyPermissions.hasPermissions(context, "android.permission.FOREGROUND_SERVICE_DATA_SYNC")
    }

    /**
     * From Android Q an app writes its own pictures without this permission.
     */
    fun hasWriteExternalStoragePermission(context: Context): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return true
        return EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    fun hasSaveImagePermissions(activity: Activity): Boolean = hasWriteExternalStoragePermission(activity)

    /**
     * Tells the user a permission was denied for good and offers the app's settings. It cannot be
     * cancelled, so one of the two buttons is always reported.
     */
    fun showRetentionPermissionsAlertDialog(activity: Activity, callback: IPermissionAlertDialogCallback) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(activity.getString(R.string.velvatra_dialog_retention_deny_permission_title))
        builder.setMessage(activity.getString(R.string.velvatra_dialog_retention_deny_permission_message))
        builder.setPositiveButton(activity.getString(R.string.velvatra_dialog_retention_deny_permission_action_button)) { dialog, _ ->
            callback.onActionButtonClick()
            dialog.dismiss()
        }
        builder.setNegativeButton(activity.getString(R.string.velvatra_dialog_retention_deny_permission_negative_button)) { dialog, _ ->
            callback.oNegativeButtonClick()
            dialog.dismiss()
        }
        builder.setCancelable(false)
        if (!activity.isFinishing) builder.create().show()
    }

    fun openAppPermissionSettings(activity: Activity) {
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:${activity.packageName}")
        )
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        activity.startActivityForResult(intent, REQUEST_CODE_APP_PERMISSION_SETTINGS)
    }

    interface IPermissionAlertDialogCallback {
        fun onActionButtonClick()
        fun oNegativeButtonClick()
    }
}
