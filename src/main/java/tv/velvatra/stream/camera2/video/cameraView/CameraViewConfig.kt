package tv.velvatra.stream.camera2.video.cameraView

import android.app.Activity
import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.os.Build

import androidx.lifecycle.LifecycleOwner

import tv.velvatra.stream.camera2.video.cameraView.enums.ESurfaceType
import tv.velvatra.stream.camera2.video.pojos.BroadcastModel

class CameraViewConfig(
    val activity: Activity, val cameraApi: CameraApi,
    val broadcastModel: BroadcastModel,
    val lifecycleOwner: LifecycleOwner,
    val surfaceType: ESurfaceType
) {

    /**
     * Builds a [CameraViewConfig] from the configured options.
     */
    object Builder {

        // Options and default values.
        private var cameraApi: CameraApi? = null
        private var surfaceType: ESurfaceType = ESurfaceType.SURFACE_VIEW

        /**
         * Option to set the specific camera API the user would like to use.
         * When not set, the preferred API for the device is chosen on build.
         *
         * @param cameraApi a [CameraApi].
         * @return this builder object.
         */
        fun setCameraApi(cameraApi: CameraApi): Builder {
            this.cameraApi = cameraApi
            return this
        }

        /**
         * The [ESurfaceType] that the user would like the engine to render
         * the [CameraView] in.
         *
         * @param surfaceType a [ESurfaceType].
         * @return this builder object.
         */
        fun setSurfaceType(surfaceType: ESurfaceType): Builder {
            this.surfaceType = surfaceType
            return this
        }

        /**
         * Creates and returns the config made with the options configured.
         *
         * @param activity the activity passed.
         * @param broadcastModel the broadcast model passed.
         * @param lifecycleOwner the lifecycle owner passed.
         * @return the configured [CameraViewConfig].
         */
        fun build(
            activity: Activity,
            broadcastModel: BroadcastModel,
            lifecycleOwner: LifecycleOwner
        ): CameraViewConfig {
            return CameraViewConfig(
                activity,
                cameraApi ?: preferredCameraApi(activity),
                broadcastModel,
                lifecycleOwner,
                surfaceType
            )
        }
    }

    companion object {

        fun preferredCameraApi(context: Context): CameraApi {
            return if (shouldUseCamera2Api(context)) CameraApi.CAMERA2 else CameraApi.CAMERA1
        }

        private fun shouldUseCamera2Api(context: Context): Boolean {
            // All four checks must pass, or the device falls back to CAMERA1. For example, a FULL
            // back camera on API 28 still gets CAMERA1.
            return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                    hasFullCamera2Support(context) &&
                    !isLegacyCamera(context) &&
                    !IncompatibleDevicesUtils.isIncompatibleDevice(Build.MODEL))
        }

        private fun hasFullCamera2Support(context: Context): Boolean {
            return try {
                val manager = context.getSystemService(Context.CAMERA_SERVICE) as? CameraManager
                val cameras = manager?.cameraIdList?.map { id -> manager.getCameraCharacteristics(id) }
                // This inspects the back-facing camera if there is one, otherwise the first
                // listed. With no cameras, the level is null and the check yields false.
                val preferredCharacteristics = cameras?.firstOrNull { characteristics ->
                    characteristics.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_BACK
                } ?: cameras?.firstOrNull()
                val supportedHardwareLevel = preferredCharacteristics?.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
                // FULL and LEVEL_3, which has all of FULL, count; LIMITED and EXTERNAL return
                // false here.
                supportedHardwareLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL ||
                        supportedHardwareLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_3
            } catch (_: Throwable) {
                false
            }
        }

        private fun isLegacyCamera(context: Context): Boolean {
            return try {
                val manager = context.getSystemService(Context.CAMERA_SERVICE) as? CameraManager
                val cameras = manager?.cameraIdList?.map { id -> manager.getCameraCharacteristics(id) }
                val preferredCharacteristics = cameras?.firstOrNull { characteristics ->
                    characteristics.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_BACK
                } ?: cameras?.firstOrNull()
                // This reads the same camera as the FULL check, so once that check passed, this is
                // false unless the query throws.
                val supportedHardwareLevel = preferredCharacteristics?.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
                supportedHardwareLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
            } catch (_: Throwable) {
                // A failure here reports not-legacy, so it never blocks Camera2 by itself.
                false
            }
        }
    }
}
