/*
 * Lets the camera screen open only once camera and microphone permission are both granted. On
 * creation it posts a chat-inactive event, then either navigates to the camera destination with
 * the broadcast model from its arguments or asks EasyPermissions for both permissions with a
 * rationale dialog. The framework result is forwarded to EasyPermissions, which calls back
 * onPermissionsGranted or onPermissionsDenied. A permanent denial shows a dialog that opens the
 * app's system settings, and returning from there runs the check again. An ordinary denial, a
 * refused settings dialog or a missing model posts an exit event on the EventBus.
 */
package tv.velvatra.stream.camera2.video.fragments

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import io.sentry.Sentry
import org.greenrobot.eventbus.EventBus
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest
import tv.velvatra.stream.camera2.video.R
import tv.velvatra.stream.camera2.video.pojos.BroadcastModel
import tv.velvatra.stream.firebase.events.StreamCameraEvent
import tv.velvatra.stream.firebase.utils.SnappLog

class PermissionsFragment : Fragment(), EasyPermissions.PermissionCallbacks {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is posted before the permission check, so chat is marked inactive even when the
        // fragment navigates away at once.
        EventBus.getDefault().post(StreamCameraEvent.ChatActive(false))
        checkForPermissions()
    }

    /**
     * This runs from onCreate and again from onActivityResult after the settings screen, so both
     * paths make the same decision.
     */
    private fun checkForPermissions() {
        if (hasPermissions(requireContext())) {
            navigateToCameraFragment()
        } else {
            askCameraPermissionsDialog()
        }
    }

    private fun askCameraPermissionsDialog() {
        // EasyPermissions shows the rationale when needed and then the system prompt. The outcome
        // comes back only through onRequestPermissionsResult, which hands it to the callbacks
        // below.
        EasyPermissions.requestPermissions(
            PermissionRequest.Builder(this, PERMISSIONS_REQUEST_CODE, *PERMISSIONS_REQUIRED).apply {
                    setRationale(R.string.velvatra_dialog_retention_permission_message)
                    setPositiveButtonText(R.string.velvatra_dialog_retention_permission_action_button)
                    setNegativeButtonText(R.string.velvatra_dialog_retention_permission_negative_button)
                    setTheme(R.style.AlertDialogStyle)
            }.build())
    }

    private fun navigateToCameraFragment() {
        // Without a model (see getBroadcastModel) the camera can't start, so the screen is left.
        getBroadcastModel()?.apply {
            val action =
                PermissionsFragmentDirections.actionPermissionsToCamera(this)
            // A failed navigation is logged and reported to Sentry instead of crashing, but no
            // exit event is sent, so the user stays on this screen.
            try {
                findNavController().navigate(action)
            } catch (exception: Exception) {
                SnappLog.log("PermissionsFragment-> navigateToCameraFragment ERROR: ${exception.message}")
                Sentry.captureException(exception)
            }
        } ?: sendExitActivityEvent()
    }

    /**
     * Returns null when there are no arguments, no "broadcastModel" key, or a stored value that is
     * not a Parcelable. That null sends navigateToCameraFragment to the exit event.
     */
    private fun getBroadcastModel(): BroadcastModel? {
        if (arguments == null) return null
        if (!arguments!!.containsKey("broadcastModel")) return null
        if (arguments!!.get("broadcastModel") !is Parcelable) return null
        return arguments!!.getParcelable("broadcastModel")
    }

    private fun sendExitActivityEvent() {
        EventBus.getDefault().post(StreamCameraEvent.OnExitButtonClicked)
    }

    companion object {
        /**
         * This code tags the EasyPermissions request. It is separate from 430, which
         * onActivityResult uses to spot the return from settings.
         */
        private const val PERMISSIONS_REQUEST_CODE = 10

        const val REQUEST_CODE_RETENTION_PERMISSIONS_CAMERA = 430

        private val PERMISSIONS_REQUIRED = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
        )

        /**
         * True only when both CAMERA and RECORD_AUDIO are granted. It sits on the companion and
         * needs only a Context.
         */
        fun hasPermissions(context: Context) = PERMISSIONS_REQUIRED.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // The granted list can be partial when one permission was refused. In that case nothing
        // happens here and onPermissionsDenied decides.
        if (hasPermissions(requireContext())) {
            navigateToCameraFragment()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // A "don't ask again" denial can't be prompted again, so the user is offered the settings
        // route instead.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            showRetentionPermissionsAlertDialog()
        } else {
            sendExitActivityEvent()
        }
    }

    private fun showRetentionPermissionsAlertDialog() {
        val builder = AlertDialog.Builder(requireActivity(), R.style.AlertDialogStyle)
        builder.setTitle(getString(R.string.velvatra_dialog_retention_deny_permission_title))
        builder.setMessage(getString(R.string.velvatra_dialog_retention_deny_permission_message))
        builder.setPositiveButton(getString(R.string.velvatra_dialog_retention_deny_permission_action_button)) { dialogInterface, _ ->
            openAppPermissionSettings()
            dialogInterface.dismiss()
        }
        builder.setNegativeButton(getString(R.string.velvatra_dialog_retention_deny_permission_negative_button)) { dialogInterface, _ ->
            sendExitActivityEvent()
            dialogInterface.dismiss()
        }
        val alertDialog = builder.create()
        // The dialog is shown only while the activity is not finishing. Because it can't be
        // cancelled, one of its two buttons always decides what happens next.
        if (!requireActivity().isFinishing) alertDialog.show()
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
    }

    private fun openAppPermissionSettings() {
        // The "package:" URI opens the settings screen on this app's own detail page.
        val packageNameUri = Uri.parse("package:${requireActivity().packageName}")
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageNameUri).also { intent ->
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            // Starting it for a result with 430 makes onActivityResult run checkForPermissions
            // again when the user returns.
            startActivityForResult(intent, REQUEST_CODE_RETENTION_PERMISSIONS_CAMERA)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions learns the outcome only through this forward. Without it, neither
        // callback fires.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_RETENTION_PERMISSIONS_CAMERA) checkForPermissions()
    }

    override fun onResume() {
        super.onResume()
        // The event is posted again on every resume, including the return from the settings
        // screen.
        EventBus.getDefault().post(StreamCameraEvent.ChatActive(false))
    }
}
