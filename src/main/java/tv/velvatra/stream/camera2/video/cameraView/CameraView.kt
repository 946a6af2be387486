package tv.velvatra.stream.camera2.video.cameraView

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.RelativeLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import tv.velvatra.stream.camera2.video.R
import tv.velvatra.stream.camera2.video.cameraUtils.OrientationLiveData
import tv.velvatra.stream.camera2.video.cameraView.enums.ESurfaceType
import tv.velvatra.stream.camera2.video.cameraView.surfaceViews.AutoFitSurfaceView
import tv.velvatra.stream.camera2.video.cameraView.surfaceViews.AutoFitTextureView
import tv.velvatra.stream.camera2.video.cameraView.surfaceViews.VelvatraSurfaceListener
import tv.velvatra.stream.camera2.video.cameraView.surfaceViews.VelvatraSurfaceView
import tv.velvatra.stream.firebase.utils.SnappLog

class CameraView @JvmOverloads constructor(context: Context,
                 attrs: AttributeSet? = null) : RelativeLayout(context,attrs), LifecycleObserver{

    private val textureView : AutoFitTextureView by lazy { AutoFitTextureView(context,velvatraSurfaceListener) }
    private val surfaceView : AutoFitSurfaceView by lazy { AutoFitSurfaceView(context,velvatraSurfaceListener) }

    private lateinit var velvatraCamera: VelvatraCamera

    private lateinit var gestureDetector: GestureDetector
    private lateinit var scaleGestureDetector: ScaleGestureDetector

    lateinit var cameraViewConfig : CameraViewConfig

    private var overlay: CameraViewOverlay? = null
    private var initialized: Boolean = false

    private var lifeCycle: Lifecycle? = null

    private var cameraViewCallback : CameraViewCallback? = null

    val isLandscapeMode: Boolean
        get() = resources.configuration.orientation ==
                Configuration.ORIENTATION_LANDSCAPE

    /**
     * [Velvatra Surface Listener] - Cross-Surface View Listener Implementation - which hands some
     * methods to [VelvatraCamera]
     */

    internal val velvatraSurfaceListener = object : VelvatraSurfaceListener {

        // These callbacks use velvatraCamera, which is lateinit. A surface view is only added to
        // the layout after initVelvatraCamera has assigned it, so they do not fire earlier.
        override fun surfaceCreated() {
            SnappLog.log("CameraView-> surfaceCreated")
            velvatraCamera.onSurfaceCreated()
        }

        override fun surfaceUpdated() {
            SnappLog.log("CameraView-> surfaceUpdated")
            velvatraCamera.onSurfaceUpdated()
        }

        override fun surfaceChanged(width: Int, height: Int) {
            SnappLog.log("CameraView-> surfaceChanged")
            velvatraCamera.onSurfaceChanged(width, height)
        }

        override fun surfaceDestroyed() {
            SnappLog.log("CameraView-> surfaceDestroyed")
            velvatraCamera.onSurfaceDestroyed()
        }
    }


    /**
     * This block must stay below velvatraSurfaceListener: reading textureView here creates it with
     * that listener, and an initializer placed earlier would still be null at this point.
     */
    init{

        // The overlay's alignment rules point at this id, so it is set before addOverlay runs. The
        // texture view is created here even when the surface view type is chosen.
        textureView.id = R.id.textureView
        afterInitBlock()

    }

    interface CameraViewCallback{
        fun onSingleTap(motionEvent: MotionEvent?)
        fun onPreviewStarted()
        fun isFlashAvailableForCameraFacing(flashAvailable: Boolean)
        fun onNoAvailableCameras()
        fun onOnlyOneCameraAvailable()
        fun onDisplayOrientationChanged(displayOrientation: Int)
    }

    private fun afterInitBlock() {
        addOverlay()
    }

    /**
     * Initialize VelvatraCamera and do all the basic things like
     * [setLifecycleOwner] ,
     * [initGestures]
     * */
    fun initVelvatraCamera(cameraViewConfig: CameraViewConfig, callback: CameraViewCallback? = null) {
        this.cameraViewConfig = cameraViewConfig
        cameraViewCallback = callback

        //init velvatraCamera
        velvatraCamera = VelvatraCamera.Builder(
            cameraViewConfig.activity,
            cameraViewConfig.broadcastModel,
            this,
            cameraViewConfig.cameraApi
        ).build()

        //initialize class properties
        setLifecycleOwner(cameraViewConfig.lifecycleOwner)
        initialized = true

        //init rest of things
        initVelvatraSurfaceView()
        initGestures()
        initOrientationDetector()
    }

    /**
     * setup Lifecycle Observer to add/remove on Resume/Pause
     * */
    private fun setLifecycleOwner(lifecycleOwner: LifecycleOwner) {
        // Repeated initVelvatraCamera calls first detach from the previous owner, so one pause
        // does not call stopPreview twice.
        clearLifecycleObserver()
        lifeCycle = lifecycleOwner.lifecycle.apply {
            addObserver(this@CameraView)
        }
    }

    private fun clearLifecycleObserver() {
        lifeCycle?.removeObserver(this)
        lifeCycle = null
    }


    internal fun getVelvatraSurfaceView(): VelvatraSurfaceView {
        // The when is exhaustive over ESurfaceType, so a new surface type will not compile until
        // it is mapped here and in initVelvatraSurfaceView.
        return when (cameraViewConfig.surfaceType) {
            ESurfaceType.TEXTURE_VIEW -> textureView
            ESurfaceType.SURFACE_VIEW -> surfaceView
        }
    }
    /**
     *  Init all needed gestures + [setOnTouchListener] logic
     * */
    private fun initGestures() {
        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                cameraViewCallback?.onSingleTap(e)
                return true
            }
        })

        scaleGestureDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                // onScale returns true, so each scaleFactor is relative to the previous callback.
                // For example, 1.1 means the finger span grew 10% since the last one, not since
                // the pinch began.
                velvatraCamera.onPinchToZoom(detector.scaleFactor)
                return true
            }
        })

        // The listener always returns true so the view keeps getting the rest of each gesture.
        // Events the tap detector consumes are not passed to the scale detector.
        getVelvatraSurfaceView().setOnTouchListener { _, event ->
            if (gestureDetector.onTouchEvent(event))
                true
            else {
                scaleGestureDetector.onTouchEvent(event)
                true
            }
        }
    }



    fun onPreviewStarted() {
        cameraViewCallback?.onPreviewStarted()
    }

    /**
     *  [Overlay View] setup
     * */
    private fun addOverlay() {
        overlay = CameraViewOverlay(context)
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT ,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // The overlay takes the preview view's bounds. This works through sibling ids, so it
        // follows that view's centered, auto-fit size rather than the whole layout. The surface
        // view takes the same id when it is the one added.
        params.addRule(RelativeLayout.ALIGN_LEFT, R.id.textureView)
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.textureView)
        params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.textureView)
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.textureView)

        addView(overlay, params)
    }

    /**
     *  Initialize Orientation Detector + [observe]
     * */
    private fun initOrientationDetector() {
        val characteristics = velvatraCamera.cameraCharacteristics
        OrientationLiveData(context, characteristics).apply {
            // The observer is bound to the owner's lifecycle, so it gets values only while the
            // owner is at least started and is removed on destroy. Each call to initVelvatraCamera
            // adds another observer.
            observe(cameraViewConfig.lifecycleOwner) { orientation ->
                SnappLog.log("CameraView-> initOrientationDetector-> Orientation changed: $orientation")
                cameraViewCallback?.onDisplayOrientationChanged(orientation)
            }
        }
    }

    /**
     *  Initialize [Views] by Config
     * */
    private fun initVelvatraSurfaceView() {
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT ,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        params.addRule(RelativeLayout.CENTER_IN_PARENT)

        // A repeated call moves the view back in, with its new engine getting the surface events.
        when (cameraViewConfig.surfaceType) {
            ESurfaceType.SURFACE_VIEW -> {
                surfaceView.id = R.id.textureView
                removeView(surfaceView)
                addView(surfaceView, params)
            }
            ESurfaceType.TEXTURE_VIEW -> {
                removeView(textureView)
                addView(textureView, params)
            }
        }
    }

    /**
     * [startRecordingButtonClicked] that requires call from it's [Activity]/[Fragment]
     * to trigger recording start from [VelvatraCamera]
     * */
    fun startRecordingButtonClicked() {
        velvatraCamera.startBroadcasting()
    }

    /**
     * [readyToRecord] after creating file
     * */
    fun readyToRecord(broadcastFolderAbsolutePath: String) {
        velvatraCamera.readyToRecord(broadcastFolderAbsolutePath)
    }


    /**
     * [isFlashlightAvailableInDevice]
     * */
    fun isFlashlightAvailableInDevice(): Boolean {
        val packageManager = context.packageManager

        // if device support camera flash?
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            return true
        }

        return false
    }



    /**
     * Finishes recording by stopping the broadcast in [velvatraCamera]
     * */
    fun stopRecording() {
        velvatraCamera.stopBroadcasting()
    }

    /**
     * [switchCamera] - calling from [velvatraCamera]
     * */
    fun switchCamera() {
        velvatraCamera.switchCamera()
    }

    /**
     * [toggleFlashMode] triggers the same method from [velvatraCamera]
     * */
    fun toggleFlashMode(isTorchOn : Boolean) {
        velvatraCamera.toggleFlashMode(isTorchOn)
    }

    /**
     * [updateVideoBitrate]
     * */
    fun updateVideoBitrate(videoBitRate: Int) {
        velvatraCamera.updateVideoBitrate(videoBitRate)
    }

    /**
     * [checkFlashAvailableForCameraFacing] callback to [cameraViewCallback]
     * */
    fun checkFlashAvailableForCameraFacing(isFlashAvailable: Boolean) {
        cameraViewCallback?.isFlashAvailableForCameraFacing(isFlashAvailable)
    }

    /**
     * [onNoAvailableCameras] callback to [cameraViewCallback]
     * */
    fun onNoAvailableCameras() {
        cameraViewCallback?.onNoAvailableCameras()
    }

    /**
     * [onOnlyOneCameraAvailable] callback to [cameraViewCallback]
     * */
    fun onOnlyOneCameraAvailable() {
        cameraViewCallback?.onOnlyOneCameraAvailable()
    }

    /**
     * [stopPreview] triggers a stop preview action when [LifecycleOwner] pauses and trigger stop preview
     * */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    @SuppressLint("MissingPermission")
    fun stopPreview() {
        SnappLog.log("CameraView-> stopPreview-> Lifecycle.Event.ON_PAUSE")
        // The observer is only registered in initVelvatraCamera after velvatraCamera is assigned,
        // so a pause never reaches an uninitialized camera.
        velvatraCamera.stopPreview()
    }

    /**
     * [startPreview] is called when [LifecycleOwner] resumes and only logs the event
     * */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun startPreview() {
        // Resume only logs the event. Nothing here restarts the preview that stopPreview ended.
        SnappLog.log("CameraView-> startPreview-> Lifecycle.Event.ON_RESUME")
    }

    override fun onAttachedToWindow() {
        SnappLog.log("CameraView-> onAttachedToWindow")
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        SnappLog.log("CameraView-> onDetachedFromWindow")
        super.onDetachedFromWindow()
    }

}
