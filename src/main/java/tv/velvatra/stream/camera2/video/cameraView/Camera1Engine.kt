/*
 * Runs a preview on the legacy android.hardware.Camera API onto the shared surface view, and
 * records it through the inherited HLS recorder. SurfaceHolder callbacks are forwarded to the
 * onSurface* handlers. onSurfaceCreated picks the target preview size and aspect ratio, and
 * onSurfaceChanged stops and restarts the preview, which fits the camera's preview size to that
 * target. Recording hands the holder surface and the open camera to the recorder. stopPreview
 * releases the recorder before the camera. Switching cameras, flash and zoom all read and write
 * the same camera field.
 */
package tv.velvatra.stream.camera2.video.cameraView

import android.app.Activity
import android.content.Context
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.view.SurfaceHolder
import android.view.SurfaceView
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tv.velvatra.stream.camera2.video.cameraUtils.CameraHelper
import tv.velvatra.stream.camera2.video.cameraUtils.getPreviewOutputSize
import tv.velvatra.stream.camera2.video.pojos.BroadcastModel
import tv.velvatra.stream.firebase.utils.SnappLog

class Camera1Engine(
    private val activity: Activity,
    private val broadcastModel: BroadcastModel,
    val cameraView: CameraView
) : BaseEngine(activity, broadcastModel, cameraView), SurfaceHolder.Callback {

    private var camera: Camera? = null
    private var cameraFacingBack: Boolean = true
    /**
     * Used only to look up camera2 characteristics. It is never reassigned, so switchCamera leaves
     * the characteristics on the initial facing.
     */
    private var cameraId = CameraViewHelper.cameraFacing.toString()
    private val cameraManager: CameraManager by lazy {
        activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    }
    private val TAG = "Camera1Engine"

    /**
     * Queries the CameraManager again on every read; nothing is cached.
     */
    private val characteristics: CameraCharacteristics get() = cameraManager.getCameraCharacteristics(cameraId)

    /**
     * Throws ClassCastException at construction if the surface view from CameraView is not a
     * SurfaceView.
     */
    private val mSurface = velvatraSurfaceView as SurfaceView
    private val mHolder: SurfaceHolder = mSurface.holder

    /**
     * Starts at the recording size until onSurfaceCreated replaces it with the size chosen for the
     * display.
     */
    private var previewWidth = recordingWidth
    private var previewHeight = recordingHeight

    fun startPreview() {
        // A camera is opened here only when none is held, so after switchCamera the front camera
        // set there is kept.
        if (camera == null) {
            camera = CameraHelper.getDefaultBackFacingCameraInstance()
        }
        mHolder.apply {
            addCallback(this@Camera1Engine)
            // deprecated setting
            setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        }
        try {
            // apply the preview size to the camera parameters
            setCameraPreviewSize()
            // Only IOException is caught here; any other exception reaches the caller, which
            // onSurfaceChanged catches and logs.
            camera!!.setPreviewDisplay(mHolder)
            camera!!.startPreview()
            cameraView.onPreviewStarted()

        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Runs before startPreview in startPreview, since the preview size is written while the
     * preview is stopped.
     */
    private fun setCameraPreviewSize() {
        val params = camera!!.parameters
        val cameraSize = getOptimalPreviewSize(cameraView.isLandscapeMode, params, previewWidth, previewHeight)
        params.setPreviewSize(cameraSize!!.width, cameraSize.height)
        SnappLog.log("$TAG-> setCameraPreviewSize-> cameraSize.width: ${cameraSize.width}, cameraSize.height: ${cameraSize.height}")
        camera!!.parameters = params
    }

    override fun stopPreview() {
        // The recorder goes first, then the camera is relocked and released, leaving camera null
        // until the next startPreview.
        releaseMediaRecorder()
        releaseCamera()
    }

    private fun releaseMediaRecorder() {
        hlsRecorder.release()
        camera?.lock()
    }

    private fun releaseCamera() {
        camera?.release()
        camera = null
    }

    override fun onSurfaceCreated() {
        // The size comes from the view's display and the camera2 characteristics for SurfaceHolder
        // output. The next startPreview fits the preview to it.
        val size = velvatraSurfaceView.viewDisplay.getPreviewOutputSize(
            characteristics,
            SurfaceHolder::class.java
        )

        SnappLog.log("$TAG-> surfaceCreated-> View finder size: ${size.width} x ${size.height}, Selected preview size: $size")
        previewWidth = size.width
        previewHeight = size.height

        velvatraSurfaceView.setAspectRatio(previewWidth, previewHeight)
    }

    override fun onSurfaceUpdated() {
        SnappLog.log("$TAG-> onSurfaceUpdated")
    }

    override fun onSurfaceChanged(width: Int, height: Int) {
        SnappLog.log("$TAG-> onSurfaceChanged->width: $width height $height")

        // Nothing is restarted without a surface to draw on.
        if (mSurface.holder.surface == null) {
            // preview surface does not exist
            return
        }

        // stop preview before making changes
        try {
            // Stopped first so the preview size can be changed. An exception here is swallowed
            // because there may be no running preview yet.
            camera?.stopPreview()
        } catch (e: Exception) {
            // ignore: tried to stop a non-existent preview
        }

        // start preview with new settings
        try {
            startPreview()
        } catch (e: Exception) {
            SnappLog.log("$TAG-> onSurfaceChanged-> Error starting camera preview: ${e.message}")

        }
    }

    override fun onSurfaceDestroyed() {
        SnappLog.log("$TAG-> onSurfaceDestroyed")
    }

    override fun startBroadcasting() {
        // No need in camera1 api
    }

    /**
     * Touching hlsRecorder builds it if needed. It is prepared with the holder surface and the
     * current camera, then starts writing into the given folder.
     */
    override fun readyToRecord(broadcastFolderAbsolutePath: String) {
        hlsRecorder.apply {
            prepare(mHolder.surface, camera)
            start (broadcastFolderAbsolutePath)
        }
    }

    override fun stopBroadcasting() {
        hlsRecorder.stop()
    }

    /**
     * The field is set before hlsRecorder is touched. If the recorder is first built by this call,
     * it is already built with the new bitrate.
     */
    override fun updateVideoBitrate(videoBitRate: Int) {
        videoBitrate = videoBitRate
        hlsRecorder.updateVideoBitrate(videoBitRate)
    }

    override fun toggleFlashMode(isTorchOn: Boolean) {
        // With no camera, parameters is null and nothing is written back.
        val parameters = camera?.parameters
        if (isTorchOn) {
            parameters?.flashMode = Camera.Parameters.FLASH_MODE_TORCH
        } else {
            parameters?.flashMode = Camera.Parameters.FLASH_MODE_OFF
        }
        camera?.parameters = parameters
    }

    override fun switchCamera() {
        // Checked before anything is changed, so a switch during recording throws without touching
        // the camera.
        if (hlsRecorder.isRecording) {
            throw RuntimeException("Can't switch camera while recording in camera1 api")
        }

        // Swaps cameras on the main thread, where the surface callbacks, flash and zoom also use
        // the camera field.
        CoroutineScope(Dispatchers.Main).launch {
            camera?.stopPreview()
            // stopPreview also releases the recorder and sets camera to null, and the new instance
            // is then assigned.
            stopPreview()

            // From the back camera it moves to the front one with flash reported unsupported, and
            // from the front back to the back camera with flash reported supported.
            if (cameraFacingBack) {
                camera = CameraHelper.getDefaultFrontFacingCameraInstance()
                setIsFlashSupported(false)
            } else {
                camera = CameraHelper.getDefaultBackFacingCameraInstance()
                setIsFlashSupported(true)
            }

            startPreview()
            // Flipped only after the new preview has started.
            cameraFacingBack = !cameraFacingBack
        }
    }

    private fun setIsFlashSupported(isFlashSupported: Boolean) {
        // Dispatchers.Main dispatches rather than running at once, so when called from
        // switchCamera this runs after that coroutine finishes.
        CoroutineScope(Dispatchers.Main).launch {
            cameraView.checkFlashAvailableForCameraFacing(isFlashSupported)
        }
    }

    override fun onPinchToZoom(scaleFactor: Float) {
        // Nothing happens without a camera or zoom support. A scaleFactor of exactly 1 counts as
        // zooming out. Example: zoom 0 with factor 0.9 gives -1, which is dropped.
        val parameters = camera?.parameters
        if (parameters?.isZoomSupported == true) {
            val currentZoomLevel: Int = parameters.zoom
            val maxZoomLevel: Int = parameters.maxZoom
            var newZoomLevel = currentZoomLevel
            if (scaleFactor > 1) {
                // Zoom in
                newZoomLevel++
            } else {
                // Zoom out
                newZoomLevel--
            }
            // Moves one level per call, whatever the scale. Only levels 0 up to maxZoom are
            // applied, and other values are dropped.
            if (newZoomLevel >= 0 && newZoomLevel <= maxZoomLevel) {
                parameters.zoom = newZoomLevel
                camera?.parameters = parameters
            }
        }
    }

    override val cameraCharacteristics: CameraCharacteristics get() {
        return characteristics
    }

    /**
     * The three SurfaceHolder.Callback methods only forward to the engine's own surface handlers.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        onSurfaceCreated()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        onSurfaceChanged(width, height)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        onSurfaceDestroyed()
    }

    /**
     * Keeps supported sizes whose width/height ratio is within 0.2 of the target, and picks the
     * one with height nearest h. Example: a 1280x720 landscape target gives 1.78, so 1280x720
     * (diff 0) wins over 1920x1080 (diff 360). In portrait both ratios are taken height/width, so
     * the same size wins. Returns null if none fits, and the !! in setCameraPreviewSize then throws.
     */
    private fun getOptimalPreviewSize(isLandscape: Boolean, params: Camera.Parameters, w: Int, h: Int): Camera.Size? {
        val ASPECT_TOLERANCE = 0.2
        val targetRatio: Double
        if (isLandscape) targetRatio = w.toDouble() / h else targetRatio = h.toDouble() / w
        var optimalSize: Camera.Size? = null
        var minDiff = Double.MAX_VALUE
        for (size in params.supportedPreviewSizes) {
            val ratio = if (isLandscape) size.width.toDouble() / size.height else size.height.toDouble() / size.width
            if (Math.abs(ratio - targetRatio) <= ASPECT_TOLERANCE) {
                // The strict < keeps the first size in list order when two heights are equally far
                // from h. Example: with h=720, 1280x720 sets minDiff to 0, and no later size can
                // replace it.
                if (Math.abs(h - size.height) < minDiff) {
                    optimalSize = size
                    minDiff = Math.abs(h - size.height).toDouble()
                }
            }
        }
        return optimalSize
    }
}
