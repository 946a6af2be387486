/*
 * Runs a Camera2 device for a live stream. It picks a camera by lens facing and opens it on a
 * background HandlerThread, with one capture session that feeds both the on-screen preview surface
 * and a persistent MediaCodec input surface used by the HLS recorder. onSurfaceCreated sizes the
 * view and posts startPreview, which creates the scope, thread, camera choice and recorder
 * surface, then launches initializeCamera. Torch, zoom and camera switches rebuild a record
 * request from the shared fields isTorchOn, zoomRect and recorderSurface and reissue it as the
 * session's repeating request. stopPreview cancels the scope, then closes the session and device,
 * releases the recorder surface and stops the thread.
 */
package tv.velvatra.stream.camera2.video.cameraView

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.media.MediaCodec
import android.os.Handler
import android.os.HandlerThread
import android.util.Range
import android.util.SparseIntArray
import android.view.Surface
import android.view.SurfaceHolder

import io.sentry.Sentry

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.math.abs

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

import tv.velvatra.stream.camera2.video.cameraUtils.getPreviewOutputSize
import tv.velvatra.stream.camera2.video.pojos.BroadcastModel
import tv.velvatra.stream.firebase.utils.SnappLog

internal class Camera2Engine(
    private val activity: Activity,
    private val broadcastModel: BroadcastModel,
    val cameraView: CameraView) : BaseEngine(activity, broadcastModel, cameraView) {

    /**
     * Maps each lens-facing constant to the opposite one and is rebuilt on every read.
     * chooseCameraIdByFacing looks the stored facing up here, and SparseIntArray.get returns 0 for
     * a key that is not present.
     */
    private val cameraFacing: SparseIntArray
        get() {
            val camFacing = SparseIntArray()
            camFacing.put(CameraCharacteristics.LENS_FACING_FRONT, CameraCharacteristics.LENS_FACING_BACK)
            camFacing.put(CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.LENS_FACING_FRONT)
            return camFacing
        }

    /**
     * Holds the facing value as a string until chooseCameraIdByFacing replaces it through
     * updateCameraInfo.
     */
    private var cameraId: String = CameraViewHelper.cameraFacing.toString()

    private val cameraManager: CameraManager by lazy {
        activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    }

    /**
     * Queried afresh for the current cameraId on every read, so changing cameraId also changes
     * zoom limits, flash support and active array size.
     */
    private val characteristics: CameraCharacteristics
        get() = cameraManager.getCameraCharacteristics(cameraId)

    /**
     * Built on every read, against the cameraDevice open at that moment, so a preview started again
     * after stopPreview uses the newly opened device. The buffer size and preview target are set
     * on each read.
     */
    private val previewRequestBuilder: CaptureRequest.Builder?
        get() = cameraDevice?.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).also {
            velvatraSurfaceView.setBufferSize(recordingWidth, recordingHeight)
            it?.addTarget(velvatraSurfaceView.surface)
        }

    /**
     * Keeps this default when the chosen camera reports no SENSOR_ORIENTATION.
     */
    private var sensorOrientation = 90
    private var cameraDevice: CameraDevice? = null
    private var captureSession: CameraCaptureSession? = null
    private var cameraThread: HandlerThread? = null
    private var cameraHandler: Handler? = null
    /**
     * Uses the main dispatcher. It is replaced in startPreview because stopPreview cancels it, and
     * a cancelled scope launches nothing.
     */
    private var cameraScope = CoroutineScope(Job() + Dispatchers.Main)
    private var isTorchOn: Boolean = false
    /**
     * Read from the current camera on every access, and 0f when the characteristic is absent.
     */
    private val maximumZoomLevel: Float
        get() = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) ?: 0f

    /**
     * Null until the first zoom, and while null the record request sets no crop region.
     */
    private var zoomRect: Rect? = null
    /**
     * Starts at 1.0, meaning the full sensor area.
     */
    private var zoomLevel = 1.0f
    private var recorderSurface: Surface? = null

    /** Return the HLS recording capture request. */
    private fun getRecordRequest(): CaptureRequest? {
        // Builds a new request on each call and returns null when no device is open. Both the view
        // surface and the recorder surface are targets, so frames reach the encoder only under
        // this request.
        return cameraDevice?.createCaptureRequest(CameraDevice.TEMPLATE_RECORD)?.apply {
            addTarget(velvatraSurfaceView.surface)
            recorderSurface?.let { addTarget(it) }
            set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, Range(fps, fps))
            // The flash mode is set explicitly in both branches, so turning the torch off takes
            // effect in the next request.
            if (isTorchOn) {
                set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH)
            } else {
                set(CaptureRequest.FLASH_MODE,CaptureRequest.FLASH_MODE_OFF)
            }
            // The crop region is only set once a zoom has produced a rect.
            if (zoomRect != null) {
                set(CaptureRequest.SCALER_CROP_REGION, zoomRect)
            }
        }?.build()
    }

    /**
     * Bridges the callback API into a suspend call. Configuration failure, or a synchronous throw
     * such as CameraAccessException, resumes with an exception that reaches initializeCamera's
     * exception handler.
     */
    @Suppress("BlockingMethodInNonBlockingContext")
    private suspend fun createCaptureSession(device: CameraDevice, targets: List<Surface>, handler: Handler? = null): CameraCaptureSession = suspendCoroutine { cont ->
        try {
            device.createCaptureSession(targets, object : CameraCaptureSession.StateCallback() {
                // The view is told the preview started right after the session is handed back.
                override fun onConfigured(session: CameraCaptureSession) = cont.resume(session).also { cameraView.onPreviewStarted() }
                override fun onConfigureFailed(session: CameraCaptureSession) {
                    val exc = RuntimeException("Camera ${device.id} session configuration failed")
                    SnappLog.log( "StreamCameraFragment-> createCaptureSession-> onError: ${exc.message}")
                    cont.resumeWithException(exc)
                }
            }, handler)
        } catch (ex: Exception) {
            Sentry.captureException(ex)
            cont.resumeWithException(ex)
        }
    }

    /**
     * Returns false when there are no cameras, when a non-legacy camera lacks LENS_FACING, or on
     * CameraAccessException. Otherwise it selects the first non-legacy camera with the wanted
     * facing, or else falls back to the first id.
     */
    private fun chooseCameraIdByFacing(): Boolean {
        try {
            val internalFacing = cameraFacing[CameraViewHelper.cameraFacing]
            val ids = cameraManager.cameraIdList
            if (ids.isEmpty()) {
                cameraView.onNoAvailableCameras()
                return false
            } else if (ids.size == 1) {
                // Only notifies the view; selection goes on with the single camera.
                cameraView.onOnlyOneCameraAvailable()
            }

            for (id in ids) {
                val characteristics = cameraManager.getCameraCharacteristics(id)
                val hardwareLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
                if (hardwareLevel == null || hardwareLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                    // treat all legacy devices as valid device even if they don't have front facing camera
                    continue
                }
                // Ends the whole search with false, leaving cameraId as it was.
                val internalFacingOfCamera = characteristics.get(CameraCharacteristics.LENS_FACING)
                    ?: return false
                if (internalFacingOfCamera == internalFacing) {
                    updateCameraInfo(id)
                    return true
                }
            }

            // Not found
            updateCameraInfo(ids[0])
            // Reads the fallback camera, because updateCameraInfo just changed cameraId.
            val internal = characteristics.get(CameraCharacteristics.LENS_FACING)
                ?: return false
            var external = 0
            // A reverse lookup turns the camera's facing back into the stored form. For example, a
            // back-facing camera (1) is the value under key LENS_FACING_FRONT (0), so 0 is stored;
            // a facing with no match leaves 0.
            for (i in 0 until cameraFacing.size()) {
                if (cameraFacing.valueAt(i) == internal) {
                    external = cameraFacing.keyAt(i)
                    break
                }
            }
            CameraViewHelper.cameraFacing = external
            return true
        } catch (e: CameraAccessException) {
            return false
        }
    }

    /**
     * cameraId must be assigned first, since characteristics reads it.
     */
    private fun updateCameraInfo(cameraId: String) {
        this.cameraId = cameraId
        characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)?.let {
            sensorOrientation = it
        }
        characteristics[CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM]
    }

    /** Starts a background thread and its [Handler]. */
    private fun startCameraThread() {
        SnappLog.log("Camera2Engine-> startCameraThread")
        // The handler runs on this thread's looper and is passed to openCamera,
        // createCaptureSession and setRepeatingRequest, so camera callbacks run off the main
        // thread.
        cameraThread = HandlerThread("CameraThread").apply { start() }
        cameraHandler = Handler(cameraThread!!.looper)
    }

    /** Stops the background thread and its [Handler]. */
    private fun stopCameraThread() {
        SnappLog.log("Camera2Engine-> stopCameraThread")
        // quitSafely lets messages already due finish, and join then waits for the thread to end.
        // If join is interrupted, the fields keep their old values.
        cameraThread?.quitSafely()
        try {
            cameraThread?.join()
            cameraThread = null
            cameraHandler = null
        } catch (e: InterruptedException) {
            SnappLog.log("Camera2Engine-> stopCameraThread ERROR: ${e.message}")
        }
    }

    /**
     * Replaces the running preview request, which targets only the view surface, with the record
     * request that also targets the recorder surface. Nothing happens without a session and an
     * open device.
     */
    override fun startBroadcasting() {
        if (captureSession != null && getRecordRequest() != null) {
            cameraScope.launch(Dispatchers.IO) {
                captureSession!!.setRepeatingRequest(getRecordRequest()!!, null, cameraHandler)
                SnappLog.log("Camera2Engine-> startBroadcasting-> Recording started")
            }
        }
    }

    /**
     * Starts the recorder on the given folder; frames reach it only once a record request is
     * repeating.
     */
    override fun readyToRecord(broadcastFolderAbsolutePath: String) {
        SnappLog.log("Camera2Engine-> readyToRecord-> broadcastFolderAbsolutePath: $broadcastFolderAbsolutePath")
        hlsRecorder.start(broadcastFolderAbsolutePath)
    }

    /**
     * The order matters. The handler must exist before the camera opens; cameraId must be chosen
     * before the flash check and the open read it; recorderSurface must be set before
     * initializeCamera dereferences it.
     */
    fun startPreview() {
        SnappLog.log("Camera2Engine-> startPreview")
        // A fresh scope, since stopPreview cancels the previous one
        cameraScope = CoroutineScope(Job() + Dispatchers.Main)
        // Starts background thread to manage camera requests
        startCameraThread()
        // Initializes camera id
        chooseCameraIdByFacing()
        // Initialize Flash
        checkIfFlashSupported()
        // Initialize the HLS Recording Surface
        initRecorderSurface()
        // Initializes and opens camera to start preview
        initializeCamera(cameraSwitch = false)
    }

    /** Creates a [Surface] for capturing HLS to file. */
    private fun initRecorderSurface() {
        // hlsRecorder is prepared with the persistent surface and then released. The surface
        // itself is kept as a capture target.
        val recorderSurface = MediaCodec.createPersistentInputSurface()
        hlsRecorder.prepare(recorderSurface, null)
        hlsRecorder.release()
        this.recorderSurface = recorderSurface
    }

    @SuppressLint("MissingPermission")
    @Suppress("BlockingMethodInNonBlockingContext")
    private suspend fun openCamera(manager: CameraManager, cameraId: String, handler: Handler? = null): CameraDevice = suspendCancellableCoroutine { cont ->
        manager.openCamera(cameraId, object : CameraDevice.StateCallback() {
            // A device opened after stopPreview cancelled the wait is closed, not dropped.
            override fun onOpened(device: CameraDevice) = cont.resume(device) { device.close() }

            override fun onDisconnected(device: CameraDevice) {
                SnappLog.log( "StreamCameraFragment-> openCamera-> onDisconnected-> Camera $cameraId has been disconnected")
                // Before the open completes, the device is closed and the open fails.
                if (cont.isActive) {
                    device.close()
                    cont.resumeWithException(RuntimeException("Camera $cameraId has been disconnected"))
                }
            }

            override fun onError(device: CameraDevice, error: Int) {
                val msg = when (error) {
                    CameraDevice.StateCallback.ERROR_CAMERA_DEVICE -> "Fatal (device)"
                    CameraDevice.StateCallback.ERROR_CAMERA_DISABLED -> "Device policy"
                    CameraDevice.StateCallback.ERROR_CAMERA_IN_USE -> "Camera in use"
                    CameraDevice.StateCallback.ERROR_CAMERA_SERVICE -> "Fatal (service)"
                    CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE -> "Maximum cameras in use"
                    else -> "Unknown"
                }
                val exc = RuntimeException("Camera $cameraId error: ($error) $msg")
                SnappLog.log( "StreamCameraFragment-> openCamera-> onError: ${exc.message}")
                // Once the open has resumed, later errors are only logged.
                if (cont.isActive) cont.resumeWithException(exc)
            }
        }, handler)
    }

    /**
     * Initializes camera as per given [cameraSwitch]
     * @param cameraSwitch - false to start preview, true to switch camera
     * */
    private fun initializeCamera(cameraSwitch: Boolean) = cameraScope.launch(CoroutineExceptionHandler { _, e ->
        // A camera that fails to open or configure, e.g. one in use by another app, leaves no preview.
        SnappLog.log("Camera2Engine-> initializeCamera-> ERROR: ${e.message}")
    }) {
        // Open the selected camera
        cameraDevice = openCamera(cameraManager, cameraId, cameraHandler)
        // Will hold - PreviewSurface & RecordingSurface
        val targets : List<Surface> = listOf(velvatraSurfaceView.surface, recorderSurface!!)
        // Start a capture session using our open camera and list of Surfaces where frames will go
        captureSession = createCaptureSession(cameraDevice!!, targets, cameraHandler)
        // After a switch the record request is resumed directly, so frames keep flowing to the
        // recorder with the new camera.
        if(cameraSwitch) {
            getRecordRequest()?.let { captureSession!!.setRepeatingRequest(it, null, cameraHandler)}
        } else {
            // Each read of previewRequestBuilder creates a new builder, so the null check and the
            // build below work on separate builders.
            previewRequestBuilder ?:  return@launch
            captureSession?.setRepeatingRequest(previewRequestBuilder!!.build(), null, cameraHandler)
        }
    }

    override fun onSurfaceCreated() {
        SnappLog.log("Camera2Engine-> onSurfaceCreated")
        // Uses characteristics for the cameraId set so far, since startPreview chooses the camera
        // only after this runs.
        val previewSize = getPreviewOutputSize(
            velvatraSurfaceView.viewDisplay, characteristics,
            SurfaceHolder::class.java
        )
        SnappLog.log("Camera2Engine-> surfaceCreated-> View finder size: ${previewSize.width} x ${previewSize.height}, Selected preview size: $previewSize")
        velvatraSurfaceView.setAspectRatio(previewSize.width, previewSize.height)
        // To ensure that size is set, initialize camera in the view's thread
        velvatraSurfaceView.post{
            startPreview()
        }
    }

    override fun onSurfaceUpdated() {
        SnappLog.log("Camera2Engine-> onSurfaceUpdated")
    }

    override fun onSurfaceChanged(width: Int, height: Int) {
        SnappLog.log("Camera2Engine-> onSurfaceChanged-> width: $width, height:$height")
    }

    override fun onSurfaceDestroyed() {
        SnappLog.log("Camera2Engine-> onSurfaceDestroyed")
    }

    /**
     * Only stops the recorder; the capture session keeps running its current repeating request.
     */
    override fun stopBroadcasting() {
        hlsRecorder.stop()
    }

    /**
     * Kept in the base field and also forwarded to the running recorder.
     */
    override fun updateVideoBitrate(videoBitRate: Int) {
        this.videoBitrate = videoBitRate
        hlsRecorder.updateVideoBitrate(videoBitrate)
    }

    /**
     * When the camera has no flash, isTorchOn stays unchanged and no request is sent. Otherwise
     * the record request replaces whatever request was repeating.
     */
    override fun toggleFlashMode(isTorchOn: Boolean)  {
        val isFlashSupported = this.characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)
        if (isFlashSupported == true) {
            try {
                this.isTorchOn = isTorchOn
                getRecordRequest()?.let { captureSession?.setRepeatingRequest(it, null, cameraHandler)}
            } catch (e: CameraAccessException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Does nothing without an open session. The facing is flipped and the camera chosen before the
     * old device closes, then initializeCamera reopens with cameraSwitch true.
     */
    override fun switchCamera() {
        captureSession?.let {
            it.stopRepeating()
            it.abortCaptures()
            velvatraSurfaceView.removeCallback()
            // BACK (1) becomes FRONT (0); any other stored value becomes BACK.
            val cameraFacingLocal = if (CameraViewHelper.cameraFacing == CameraCharacteristics.LENS_FACING_BACK)
                CameraCharacteristics.LENS_FACING_FRONT else CameraCharacteristics.LENS_FACING_BACK
            CameraViewHelper.cameraFacing = cameraFacingLocal
            chooseCameraIdByFacing()
            closeCamera()
            velvatraSurfaceView.attachCallback()
            initializeCamera(cameraSwitch = true)
            // Runs right after the coroutine is launched, reading the cameraId already chosen
            // above.
            checkIfFlashSupported()
        }
    }

    /**
     * Zoom is relative to the current level: 2.0 with a scale of 1.1 asks for 2.2 before clamping.
     * The record request is reissued even when updateZoom changed nothing.
     */
    override fun onPinchToZoom(scaleFactor: Float) {
        updateZoom(zoomLevel * scaleFactor)
        getRecordRequest()?.let { captureSession?.setRepeatingRequest(it, null, cameraHandler)}
    }

    override val cameraCharacteristics: CameraCharacteristics get() {
        return this.characteristics
    }

    /** @param zoom Target zoom level. */
    private fun updateZoom(zoom: Float) {
        val clamped = clampZoom(zoom)
        // Changes under 0.001 are ignored, leaving zoomRect as it is.
        if (checkFloatEqual(zoomLevel, clamped)) return
        zoomLevel = clamped
        applyZoom()
    }

    private fun clampZoom(zoom: Float): Float =
        clamp(zoom, 1.0f, maximumZoomLevel)

    private fun applyZoom() {
        zoomRect = calculateZoomRect()
    }

    private fun calculateZoomRect(): Rect? {
        val srcRect = characteristics[CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE]
            ?: return null
        // Zoom at or below 1.0 gives the full active array.
        if (checkFloatEqual(zoomLevel, 1.0f) || zoomLevel < 1.0f) {
            return srcRect
        }

        // Each side is trimmed by half of the dropped fraction. With a width of 4000 at zoom 2,
        // hOffset is (1 - 0.5) / 2 * 4000 = 1000, which gives a crop from 1000 to 3000.
        val hOffset = ((1f - 1f / zoomLevel) / 2f * (srcRect.right - srcRect.left)).toInt()
        val vOffset = ((1f - 1f / zoomLevel) / 2f * (srcRect.bottom - srcRect.top)).toInt()

        return Rect(hOffset, vOffset, srcRect.right - hOffset, srcRect.bottom - vOffset)
    }

    /**
     * Tolerance is 0.001 in absolute terms.
     */
    private fun checkFloatEqual(a: Float, b: Float): Boolean {
        return abs(a - b) < 0.001
    }

    /**
     * Flash is reported as available only when both the chosen camera and the device report it.
     */
    private fun checkIfFlashSupported() {
        val flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
        cameraView.checkFlashAvailableForCameraFacing(flashAvailable && cameraView.isFlashlightAvailableInDevice())
    }

    /**Stop listening to camera preview and also [stop] the recording of camera*/
    override fun stopPreview() {
        // The scope is cancelled first, so a pending open or session setup stops waiting before
        // the device is closed.
        cameraScope.cancel()
        closePreviewSession()
        closeCamera()
        // Stops and releases the recorder and its surface; the next startPreview creates a new
        // surface.
        clearSurface()
        stopCameraThread()
    }

    private fun closePreviewSession() {
        captureSession?.close()
        captureSession = null
    }

    private fun closeCamera() {
        try {
            cameraDevice?.close()
            // The field is cleared only if close did not throw.
            cameraDevice = null
        } catch (e: Throwable) {
            SnappLog.log( "Camera2Engine-> closeCamera-> Error Closing Camera: ${e.message}")
        }
    }

    private fun clearSurface() {
        SnappLog.log("Camera2Engine-> clearSurface")
        hlsRecorder.stop()
        hlsRecorder.release()
        recorderSurface?.release()
    }

    /**
     * The lower bound is checked first, so when max is below min, any value under min returns min.
     */
    private fun clamp(value: Float, min: Float, max: Float): Float {
        return when {
            value < min -> min
            value > max -> max
            else -> value
        }
    }
}
