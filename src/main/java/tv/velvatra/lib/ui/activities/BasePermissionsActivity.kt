/*
 * Asks for runtime permissions through EasyPermissions and passes the outcome to subclass hooks.
 * Each ask method sends one request code with a themed rationale dialog: 150 for location, 151 for
 * storage, 160 for background location and 161 for the data sync service. Android's result enters
 * onRequestPermissionsResult and is handed to EasyPermissions. EasyPermissions then calls
 * onPermissionsGranted or onPermissionsDenied, which check the permissions again before calling
 * doAfterPermissionsGranted or doAfterPermissionDenied. The class also shows a GDPR fragment and a
 * no-network alert, and keeps the most recent alert from showSimpleAlertDialog in the dialog
 * field.
 */
package tv.velvatra.lib.ui.activities

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest
import tv.velvatra.lib.R
import tv.velvatra.lib.VelvatraSDK
import tv.velvatra.lib.callbacks.IGDPRCallback
import tv.velvatra.lib.helpers.PermissionsHelper
import tv.velvatra.lib.interfaces.IAlertDialogCallback
import tv.velvatra.lib.sharedPrefs.PrefsProvider
import tv.velvatra.lib.ui.dialogs.GDPRShortDialogFragment
import tv.velvatra.stream.firebase.utils.SnappLog

abstract class BasePermissionsActivity : ExceptionHandlingBaseActivity(),
    EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    /**
     * Set only by showSimpleAlertDialog, so reading it before the first alert throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dialog: AlertDialog
    private val TAG: String = "BaseIntercomActivity"


    /**
     * There is no has-permission shortcut here, so every call goes through EasyPermissions under
     * code 160.
     */
    protected fun askAccessBackgroundLocationPermissionsDialog() {
        EasyPermissions.requestPermissions(
            PermissionRequest.Builder(
                this,
                160,
                *PermissionsHelper.ACCESS_BACKGROUND_LOCATION_PERMISSION
            )
                .setRationale(R.string.velvatra_dialog_retention_location_permission_message)
                .setPositiveButtonText(R.string.velvatra_dialog_retention_permission_action_button)
                .setNegativeButtonText(R.string.velvatra_dialog_retention_permission_negative_button)
                .setTheme(R.style.CustomAlertDialog)
                .build()
        )
    }

    protected fun askForegroundServiceDataSyncPermissionDialog() {
        if (PermissionsHelper.hasForegroundServiceDataSyncPermission(this)) {
            // When the permission is already held, no request is made and the hook runs at once.
            // onPermissionsGranted has no branch for 161, so this is the only path in this class
            // that gives the hook 161.
            doAfterPermissionsGranted(161)
        } else {
            EasyPermissions.requestPermissions(
                PermissionRequest.Builder(
                    this,
                    161,
                    "android.permission.FOREGROUND_SERVICE_DATA_SYNC"
                )
                    .setRationale(R.string.velvatra_dialog_retention_permission_message)
                    .setPositiveButtonText(R.string.velvatra_dialog_retention_permission_action_button)
                    .setNegativeButtonText(R.string.velvatra_dialog_retention_permission_negative_button)
                    .setTheme(R.style.CustomAlertDialog)
                    .build()
            )
        }
    }

    /**
     * If this request is permanently denied, the negative button of the settings alert finishes
     * the activity.
     */
    protected fun askLocationPermissionsDialog() {
        EasyPermissions.requestPermissions(
            PermissionRequest.Builder(
                this,
                150,
                *PermissionsHelper.LOCATION_PERMISSIONS
            )
                .setRationale(R.string.velvatra_dialog_retention_permission_message)
                .setPositiveButtonText(R.string.velvatra_dialog_retention_permission_action_button)
                .setNegativeButtonText(R.string.velvatra_dialog_retention_permission_negative_button)
                .setTheme(R.style.CustomAlertDialog)
                .build()
        )
    }

    protected fun askWriteExternalStoragePermissionsDialog() {
        if (PermissionsHelper.hasWriteExternalStoragePermission(this)) {
            // Skips the request when storage is already granted, the same way the data sync ask
            // does.
            doAfterPermissionsGranted(151)
        } else {
            EasyPermissions.requestPermissions(
                PermissionRequest.Builder(
                    this,
                    151,
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                )
                    .setRationale(R.string.velvatra_dialog_retention_permission_message)
                    .setPositiveButtonText(R.string.velvatra_dialog_retention_permission_action_button)
                    .setNegativeButtonText(R.string.velvatra_dialog_retention_permission_negative_button)
                    .setTheme(R.style.CustomAlertDialog)
                    .build()
            )
        }
    }

    protected fun exitApplication() {
        val intent = Intent(this, ExitAppActivity::class.java)
        // CLEAR_TASK together with NEW_TASK drops every activity in the current task, so
        // ExitAppActivity becomes the only one left before it closes the task.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 430 makes subclasses re-read permission state; any other code goes to
        // super alone.
        if (requestCode == 430) {
            doWhenPermissionStatusMightChanged()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        SnappLog.log("BasePermissionsActivity-> onPermissionsDenied-> requestCode: $requestCode")
        // A permanent denial sends the user toward app settings and never reaches
        // doAfterPermissionDenied. Only ordinary denials call the hook.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            PermissionsHelper.showRetentionPermissionsAlertDialog(
                this,
                object : PermissionsHelper.IPermissionAlertDialogCallback {
                    override fun onActionButtonClick() {
                        PermissionsHelper.openAppPermissionSettings(this@BasePermissionsActivity)
                    }

                    override fun oNegativeButtonClick() {
                        // Only the location codes close the activity here. For 151 and 161 nothing
                        // happens in this method.
                        when (requestCode) {
                            150 -> finish()
                            160 -> finish()
                        }
                    }
                })
        } else {
            // The whole set is checked again, not just perms. With a partial answer,
            // EasyPermissions reports the granted part and the denied part through separate
            // callbacks, so the hook must depend on the real state of the set.
            if (requestCode == 150 && !EasyPermissions.hasPermissions(
                    this,
                    *PermissionsHelper.LOCATION_PERMISSIONS
                )
            ) {
                doAfterPermissionDenied(150)
                // If no SDK callback is registered, the denial is only passed to the subclass
                // hook.
                VelvatraSDK.velvatraCallback?.let {
                    it.onLocationPermissionDenied()
                }
            } else if (requestCode == 160 && !PermissionsHelper.hasAccessBackgroundLocationPermission(
                    this
                )
            ) {
                doAfterPermissionDenied(160)
                VelvatraSDK.velvatraCallback?.let {
                    it.onLocationPermissionDenied()
                }
            } else if (requestCode == 151 && !PermissionsHelper.hasWriteExternalStoragePermission(
                    this
                )
            ) {
                doAfterPermissionDenied(151)
            }
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        SnappLog.log("BasePermissionsActivity-> onPermissionsGranted-> requestCode: $requestCode")
        // Example: two location permissions are asked for and only one is granted. This method
        // receives that one, but hasPermissions over the full set is false, so no hook runs. The
        // denied callback then handles it.
        if (requestCode == 150 && EasyPermissions.hasPermissions(
                this, *PermissionsHelper.LOCATION_PERMISSIONS
            )
        ) {
            // The SDK listener hears about the grant before the subclass hook runs.
            VelvatraSDK.velvatraCallback?.let {
                it.onLocationPermissionGranted()
            }
            doAfterPermissionsGranted(150)
        } else if (requestCode == 151 && PermissionsHelper.hasWriteExternalStoragePermission(
                this
            )
        ) {
            doAfterPermissionsGranted(151)
        } else if (requestCode == 160 && PermissionsHelper.hasAccessBackgroundLocationPermission(
                this
            )
        ) {
            doAfterPermissionsGranted(150)
        }
    }

    override fun onRationaleAccepted(requestCode: Int) {
        Log.d(
            TAG,
            "onRationaleAccepted: $requestCode"
        )
    }

    override fun onRationaleDenied(requestCode: Int) {
        Log.d(
            TAG,
            "onRationaleDenied: $requestCode"
        )
        EasyPermissions.somePermissionPermanentlyDenied(
            this,
            PermissionsHelper.LOCATION_PERMISSIONS.toList()
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Without this forward, EasyPermissions never learns of the result, and neither of the
        // grant or deny callbacks above would run.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Receives 150, 160 or 151, and only after a check shows the permission is still missing.
     */
    abstract fun doAfterPermissionDenied(deniedPermissionCode: Int)

    /**
     * The values this class passes are 150, 151 and 161.
     */
    abstract fun doAfterPermissionsGranted(grantedPermissionCode: Int)

    /**
     * Called only for activity results with request code 430.
     */
    abstract fun doWhenPermissionStatusMightChanged()


    fun showGDPRDialog(callback: IGDPRCallback) {
        val provider = PrefsProvider(this)
        val fragment = GDPRShortDialogFragment.newInstance()
        val gdprDialogCallback = GdprDialogCallback(callback, provider)
        fragment.setCallback(gdprDialogCallback)
        val fm = supportFragmentManager
        // show commits a fragment transaction, so calling this after the activity state is saved
        // throws IllegalStateException.
        fragment.show(fm, "gdprDialog")
    }

    protected fun showNetworkDialog(callback: INoNetworkCallback) {
        val title = getString(R.string.velvatra_dialog_no_network_title)
        val message = getString(R.string.velvatra_dialog_no_network_message)
        val actionButtonTitle = getString(R.string.velvatra_dialog_no_network_action_button)
        val negativeButtonTitle = getString(R.string.velvatra_dialog_no_network_negative_button)
        // The action button is handed to the caller's callback. The negative button finishes this
        // activity.
        val networkCallback = NetworkDialogCallback(callback, this)
        showSimpleAlertDialog(
            title,
            message,
            actionButtonTitle,
            negativeButtonTitle,
            networkCallback
        )
    }

    /**
     * Holds the activity it was built with, so the negative button finishes that activity and not
     * some other screen.
     */
    private class NetworkDialogCallback(
        private var iNoNetworkCallback: INoNetworkCallback,
        private var context: Activity
    ) : IAlertDialogCallback {
        override fun onActionButtonClick() {
            iNoNetworkCallback.onActionButtonClick()
        }

        override fun oNegativeButtonClick() {
            context.finish()
        }

    }

    /**
     * Declared as a fun interface, so callers can pass a lambda for the action button.
     */
    fun interface INoNetworkCallback {
        fun onActionButtonClick()
    }

    protected fun showSimpleAlertDialog(
        title: String?,
        message: String?,
        actionButton: String?,
        negativeButton: String?,
        callback: IAlertDialogCallback?
    ) {
        val builder = AlertDialog.Builder(this)
        // A null or empty string leaves that part out. For example, a null negativeButton gives a
        // dialog with only the action button.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title)
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message)
        }
        if (!TextUtils.isEmpty(actionButton)) {
            // With a null callback the button only dismisses the dialog.
            builder.setPositiveButton(actionButton) { dialogInterface, _ ->
                callback?.onActionButtonClick()
                dialogInterface.dismiss()
            }
        }
        if (!TextUtils.isEmpty(negativeButton)) {
            builder.setNegativeButton(negativeButton) { dialogInterface, _ ->
                callback?.oNegativeButtonClick()
                dialogInterface.dismiss()
            }
        }
        dialog = builder.create()
        dialog.show()
        // Back press and outside touches cannot close the dialog, so it ends only through a
        // button.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // Button colours are set after show because the buttons do not exist before the dialog is
        // created.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.velvatraColor
            )
        )
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.velvatra_greyish_two
            )
        )
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.velvatra_greyish_two
            )
        )
    }

}
