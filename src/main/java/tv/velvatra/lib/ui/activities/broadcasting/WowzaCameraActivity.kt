/*
 * Runs a live camera broadcast for an event through the Wowza GoCoder SDK, and ties the preview,
 * device orientation, a chat overlay and Firebase state together. After permissions are checked,
 * the screen is forced into landscape. Accelerometer readings in onSensorChanged then call
 * startBroadcasting once the device is held level. That call asks the view model for a streaming
 * server, and continueBroadcastingAfterStreamServerReceived configures and starts publishing,
 * records the broadcast in Firebase and attaches listeners that end it when it is blacklisted or
 * the event stops. The flags streamStarted and isPingTestRunning stop a second start while one is
 * in progress. The chat overlay fades in and out on taps and hides itself after a timer, which
 * keyboard use pauses and restarts.
 */
package tv.velvatra.lib.ui.activities.broadcasting

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.activity.viewModels
import androidx.core.view.GestureDetectorCompat
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionManager

import com.facebook.network.connectionclass.ConnectionClassManager
import com.facebook.network.connectionclass.ConnectionQuality
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.wowza.gocoder.sdk.api.devices.WZCamera
import com.wowza.gocoder.sdk.api.devices.WZCameraView
import com.wowza.gocoder.sdk.api.status.WZStatus

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.sqrt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import pub.devrel.easypermissions.EasyPermissions

import tv.velvatra.lib.R
import tv.velvatra.lib.VelvatraSDK
import tv.velvatra.lib.customViews.AutoFocusListener
import tv.velvatra.lib.databaseTypes.EventChatMessage
import tv.velvatra.lib.databaseTypes.StreamingServer
import tv.velvatra.lib.databinding.ActivityWowzaCameraBinding
import tv.velvatra.lib.interfaces.IGeoLocationAddressCallback
import tv.velvatra.lib.managers.VelvatraLocationManager
import tv.velvatra.lib.monitorNetwork.ListenToABRChanges
import tv.velvatra.lib.monitorNetwork.UploadBandwidthSampler
import tv.velvatra.lib.sharedPrefs.IPrefsProvider
import tv.velvatra.lib.sharedPrefs.PrefsProvider
import tv.velvatra.lib.util.FirebaseUtil
import tv.velvatra.lib.util.FrontActivityManager
import tv.velvatra.lib.util.GeneralMethods
import tv.velvatra.lib.util.KeyboardUtils
import tv.velvatra.lib.viewModels.BroadcastingActivityViewModel
import tv.velvatra.stream.firebase.utils.SnappLog

/**
 * Besides the camera screen, the activity receives connection-quality changes and accelerometer
 * events. The fields prefixed with m, broadcast, broadcastId and eventId are not declared here, so
 * they come from the base class.
 */
class WowzaCameraActivity : CameraActivityBase(), ConnectionClassManager.ConnectionClassStateChangeListener,
    SensorEventListener {

    /**
     * Makes showBadConnectionDialog open one dialog at a time. Each dialog button and cancelling
     * the dialog set it back to false.
     */
    private val badConnectionDialogOpen = AtomicBoolean(false)
    /**
     * A cancelled scope starts no new work, so restartChatFragmentTimeoutDelay replaces this scope
     * rather than reusing it.
     */
    private var chatTimeoutScope = CoroutineScope(Dispatchers.Main)
    /**
     * Mirrored into FrontActivityManager: set in onResume and cleared in onPause.
     */
    var isRunning = false
    /**
     * Last distance between the first two fingers, in pixels. It is set when a second pointer goes
     * down and refreshed on each move in handleZoom.
     */
    private var mDist = 0f
    private var mAutoFocusDetector: GestureDetectorCompat? = null
    private var currentZoomLevel: Int = 0
    /**
     * Comes from the "address" extra or from reverse geocoding, and is passed to createBroadcast.
     */
    private var locationShortAddress: String? = null
    /**
     * Set only when the keyboard actually opens, so a hide event restarts the chat timer only
     * after a real open.
     */
    private var didKeyboardOpened = false
    /**
     * While true, a tap on the camera view only hides the keyboard and leaves the chat in place.
     */
    private var isKeyboardVisible = false
    private var sensorManager: SensorManager? = null
    private var streamingServer: StreamingServer? = null
    /**
     * True from the start of a server lookup until its first terminal event. onSensorChanged reads
     * it too, so it cannot trigger a second start while a lookup runs.
     */
    private var isPingTestRunning = false
    /**
     * Holds the collector of the current server lookup so the next lookup can cancel it.
     */
    private var streamingServerJob: Job? = null
    private lateinit var prefsProvider: IPrefsProvider
    internal val broadcastingActivityViewModel: BroadcastingActivityViewModel by viewModels()

    /**
     * Saved and restored across recreation. onSensorChanged uses it to choose which orientation
     * prompt, if any, to show.
     */
    private var streamStarted = false

    private var appLogo: ImageView? = null
    private var badConnectionDialog: AlertDialog? = null
    /**
     * Lets a new toggle end a running fade before it changes visibility.
     */
    private var isDuringAnimation = false
    lateinit var cameraViewRoot: RelativeLayout

    private lateinit var chatFragmentView: FragmentContainerView

    /**
     * Tracks only the start and end of a transition, which is all isDuringAnimation needs.
     */
    private val transitionListener = object : Transition.TransitionListener {
        override fun onTransitionEnd(transition: Transition) {
            isDuringAnimation = false
        }

        override fun onTransitionStart(transition: Transition) {
            isDuringAnimation = true
        }

        override fun onTransitionCancel(transition: Transition) {
            // no need to implement.
        }

        override fun onTransitionPause(transition: Transition) {
            // no need to implement.
        }

        override fun onTransitionResume(transition: Transition) {
            // no need to implement.
        }
    }

    private lateinit var binding: ActivityWowzaCameraBinding

    /**
     * The root stays disabled until doWhenBroadcastStarted enables it. Android calls a view's
     * touch listener only while the view is enabled, so taps cannot toggle the chat before a
     * broadcast starts.
     */
    override fun setDefaultViewsBehaviour() {
        chatFragmentView.isVisible = false
        cameraViewRoot.isEnabled = false
    }

    override fun setRootView(): View {
        binding = ActivityWowzaCameraBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun setViewsClickListener() {
        mImgExit.setOnClickListener { finish() }
        // Returning false leaves the touch unconsumed, so the view's normal touch handling still
        // runs after the chat toggle.
        cameraViewRoot.setOnTouchListener { _, _ ->
            showHideChatFragmentWithAnimation()
            false
        }
    }

    /**
     * repeatOnLifecycle collects only while the activity is at least STARTED, and it starts
     * collecting again after each return to the foreground.
     */
    override fun subscribeToViewModel() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                broadcastingActivityViewModel.broadcastEvent.collect {

                    SnappLog.log("CameraActivity: broadcastEvent-> event: $it")

                    if (it is BroadcastingActivityViewModel.BroadcastEvent.ChatFragmentEvent) {
                        // isUsingChat is nullable. Only an explicit true restarts the hide timer,
                        // and null or false is ignored.
                        if (it.isUsingChat == true) {
                            restartChatFragmentTimeoutDelay()
                        }
                    } else if (it is BroadcastingActivityViewModel.BroadcastEvent.IncomingChatMessage) {
                        doWhenIncomingChatMessage(it.eventChatMessage as EventChatMessage)
                    }
                }
            }
        }
    }

    /**
     * Toggles the chat overlay with a fade. With isForceClose set, it only hides the overlay and
     * stops the timer.
     */
    private fun showHideChatFragmentWithAnimation(isForceClose: Boolean = false) {
        if (isKeyboardVisible) {
            GeneralMethods.hideKeyboard(this)
            return
        }

        val transition = createFadeTransition()
        transition.removeListener(transitionListener)
        transition.addListener(transitionListener)
        // The delayed transition must begin before the visibility change so the fade records and
        // animates that change.
        TransitionManager.beginDelayedTransition(
            cameraViewRoot, transition
        )

        // A forced close hides the overlay unconditionally instead of toggling it, and it cancels
        // the timer so nothing reopens or re-hides it later.
        if (isForceClose) {
            chatFragmentView.isVisible = false
            GeneralMethods.hideKeyboard(this)
            cancelChatTimeout()
            return
        }

        // Ends a running fade first so the toggle below starts from the view's final state.
        if (isDuringAnimation) {
            TransitionManager.endTransitions(cameraViewRoot)
        }

        // Inside run, this is the container view, which is why hideKeyboard gets the activity
        // through a labelled this.
        chatFragmentView.run {
            if (isChatFragmentVisible()) {
                isVisible = false
                GeneralMethods.hideKeyboard(this@WowzaCameraActivity)
            } else {
                isVisible = true
            }
        }
    }

    override fun forceHideChatFragment() {
        showHideChatFragmentWithAnimation(true)
    }

    override fun canShowChatFragment() {

    }

    /**
     * Both values are read from the extras and may be null. A null eventId later stops
     * startBroadcasting from looking up a server.
     */
    override fun getBundle(bundle: Bundle?) {
        eventId = bundle?.getString("EVENT_ID")
        locationShortAddress = bundle?.getString("address")
    }

    override fun initViews() {
        mBtnTorch = findViewById(R.id.ic_torch)
        mImgExit = findViewById(R.id.ic_exit)
        mBtnSwitchCamera = findViewById(R.id.ic_switch_camera)
        mTimerView = findViewById(R.id.txtTimer)

        speedTestProgressWrapper = findViewById(R.id.speedTest_progress_wrapper)
        speedTestProgressGif = findViewById(R.id.speedTest_progress_gif)
        mBtnBroadcast = findViewById(R.id.ic_broadcast)
        progressBarFinalizingVideo = findViewById(R.id.finalizing_video_progress)
        rlFinalizingVideo = findViewById(R.id.rl_finalizing_video)
        appLogo = findViewById(R.id.app_logo)
        cameraViewRoot = findViewById(R.id.cameraViewRoot)

        chatFragmentView = findViewById(R.id.chat_fragment_frame)
    }

    /**
     * Sets up the permission list, preferences, remote config, the sensor service and
     * connection-class registration before the views are used.
     */
    override fun beforeInit() {
        mRequiredPermissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        prefsProvider = PrefsProvider(this)
        FirebaseUtil.getInstance(this@WowzaCameraActivity).getRemoteConfigToSP()

        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        // Registered here and removed in onDestroy, so onBandwidthStateChange fires only for the
        // activity's lifetime.
        ConnectionClassManager.getInstance().register(this)

        // Geocodes only when no address came in the bundle. The result arrives through the
        // callback at some later point, and a failure leaves the address unset.
        if (locationShortAddress.isNullOrEmpty()) {
            getLocationNameFromLatLang(object : IGeoLocationAddressCallback {
                override fun onAddressName(shortAddress: String?) {
                    locationShortAddress = shortAddress
                }

                override fun onFailure() {
                }
            })
        }
    }

    override fun afterInit() {
        setAppLogo()
        showUserDataFromSharedPrefs()
        initKeyboardListener()
    }

    override fun onDestroy() {
        super.onDestroy()

        cancelChatTimeout()
        ConnectionClassManager.getInstance().remove(this)

        KeyboardUtils.removeAllKeyboardToggleListeners()
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Leaving with back stops the preview and asks for sensor-driven portrait on API 27 and later
     * before the default back handling runs.
     */
    override fun onBackPressed() {
        // Stop the preview
        isCameraPreviewOn = false
        val previewFrame: WZCameraView? = mWZCameraView
        if (null != previewFrame && previewFrame.isPreviewing) previewFrame.stopPreview()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
        super.onBackPressed()
    }

    /**
     * Writes each quality change under the current broadcastId.
     */
    override fun onBandwidthStateChange(bandwidthState: ConnectionQuality) {
        FirebaseUtil.getInstance(this@WowzaCameraActivity).setBroadcastConnectionQuality(broadcastId, bandwidthState)
    }

    /**
     * The saved state is passed in so that the permission and online check runs only on a fresh
     * launch, where the bundle is null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        checkForPermissions(savedInstanceState)
        super.onCreate(savedInstanceState)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Unregistering the accelerometer stops orientation handling and automatic starts while the
     * activity is in the background.
     */
    override fun onPause() {
        super.onPause()
        isRunning = false
        FrontActivityManager.setCameraActivityRunning(isRunning)
        sensorManager?.unregisterListener(this)
    }

    /**
     * Permissions count as granted unless a result is denied. An empty grantResults array leaves
     * mPermissionsGranted true.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        mPermissionsGranted = true

        when (requestCode) {
            PERMISSIONS_REQUEST_CODE -> {
                for (result in grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        mPermissionsGranted = false
                    }
                }
                // Moves on to landscape only when every permission was granted and a network with
                // internet capability exists.
                if (mPermissionsGranted && isOnline()) startBroadcastingAfterPermissionsGranted()
            }
        }
    }

    public override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        // The key is a string resource, the same one onSaveInstanceState writes.
        streamStarted = savedInstanceState.getBoolean(getString(R.string.velvatra_stream_started))
        // Marks the preview as on after a restore, which lets onStop finish the activity as it
        // does for a live preview.
        isCameraPreviewOn = true
    }

    /**
     * Registers the accelerometer and sets up autofocus. Nothing happens until both buttons exist.
     */
    public override fun onResume() {
        super.onResume()
        if (mBtnSettings == null || mBtnBroadcast == null) return
        isRunning = true
        FrontActivityManager.setCameraActivityRunning(isRunning)

        // Without a sensor manager, or when registration fails (for example when getDefaultSensor
        // returns null because there is no accelerometer), the broadcast button is shown at once,
        // since orientation detection will never reveal it.
        sensorManager?.let { manager ->
            val accelSensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            val isAccelListenerRegistered =
                manager.registerListener(this, accelSensor, SensorManager.SENSOR_DELAY_NORMAL)

            if (!isAccelListenerRegistered) {
                mBtnBroadcast.isVisible = true
            }
        } ?: run { mBtnBroadcast.isVisible = true }

        mBtnSettings.visibility = View.INVISIBLE  // Hide the settings button

        // Create an auto-focus gesture listener for the WZCameraView
        val goCoderCameraView: WZCameraView? = mWZCameraView
        val goCoderSDK = GoCoderSDKActivityBase.sGoCoderSDK
        if (goCoderSDK != null && goCoderCameraView != null) {
            // The gesture detector is built once and reused on later resumes.
            if (mAutoFocusDetector == null) {
                val autoFocusListener = AutoFocusListener(this, goCoderCameraView)
                mAutoFocusDetector = GestureDetectorCompat(this, autoFocusListener)
            }

            // Enable auto-focus as the default (if the camera supports it)
            val camera = goCoderCameraView.camera
            if (camera != null && camera.hasCapability(WZCamera.CAPABILITY_FOCUS_CONTINUOUS)) camera.focusMode = WZCamera.FOCUS_MODE_CONTINUOUS
        }
    }

    public override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)

        savedInstanceState.putBoolean(getString(R.string.velvatra_stream_started), streamStarted)
    }

    public override fun onStart() {
        super.onStart()
    }

    /**
     * When the preview is marked on and the activity was launched with extras, going to the
     * background stops the preview, returns RESULT_OK and finishes, so leaving the screen ends the
     * session.
     */
    public override fun onStop() {
        super.onStop()

        if (isCameraPreviewOn) {
            if (intent != null && intent.extras != null) {
                val previewFrame: WZCameraView? = mWZCameraView
                if (null != previewFrame && previewFrame.isPreviewing) previewFrame.stopPreview()

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                }

                try {
                    setResult(RESULT_OK)
                } catch (e: Exception) {
                    Log.d(TAG, "setResult: " + e.message)
                }

                finish()
            }
        }
    }

    /**
     * The torch button stays disabled after a switch unless the new camera reports a torch, and it
     * then takes that camera's current torch state.
     */
    fun onSwitchCamera(v: View?) {
        if (mWZCameraView == null) return

        // Disable the torch button until we know whether the camera supports a torch
        mBtnTorch.setState(false)
        mBtnTorch.isEnabled = false

        val newCamera: WZCamera? = mWZCameraView.switchCamera()
        if (newCamera != null) {
            if (newCamera.hasCapability(WZCamera.CAPABILITY_FOCUS_CONTINUOUS)) newCamera.focusMode = WZCamera.FOCUS_MODE_CONTINUOUS
            if (newCamera.hasCapability(WZCamera.CAPABILITY_TORCH)) {
                // Enable the torch button if the camera has one
                mBtnTorch.setState(newCamera.isTorchOn)
                mBtnTorch.isEnabled = true
            }
        }
    }

    override fun onToggleBroadcast(v: View) {
        startBroadcasting()
    }

    /**
     * toggleState returns the button's new state, which is applied to the camera torch.
     */
    fun onToggleTorch(v: View?) {
        if (mWZCameraView == null) return
        val camera: WZCamera = mWZCameraView.camera
        camera.isTorchOn = mBtnTorch.toggleState()
    }

    /**
     * With one finger, only ACTION_UP is passed to the autofocus detector. With two or more, a new
     * pointer records the baseline spacing and each move adjusts the zoom.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.pointerCount) {
            1 -> run {
                if (event.action == MotionEvent.ACTION_UP) {
                    mAutoFocusDetector?.onTouchEvent(event)
                }
            }

            else -> {
                when (event.actionMasked) {
                    MotionEvent.ACTION_MOVE -> handleZoom(event)
                    MotionEvent.ACTION_POINTER_DOWN -> {
                        mDist = getFingerSpacing(event)
                    }
                }
            }
        }

        return super.onTouchEvent(event)
    }

    /**
     * Runs only when all required permissions are already held and there is no saved state.
     * Otherwise nothing happens here and onRequestPermissionsResult takes over.
     */
    private fun checkForPermissions(savedInstanceState: Bundle?) {
        if (EasyPermissions.hasPermissions(this, *mRequiredPermissions) && savedInstanceState == null) {
            mPermissionsGranted = true
            // finish() only schedules the close, so the online check below still runs.
            if (VelvatraSDK.getVelvatraUser() == null) finish()
            if (isOnline()) startBroadcastingAfterPermissionsGranted()
            else showBadConnectionShutdownDialog()
        }
    }

    /**
     * Starts a server lookup unless one is already running, and switches the UI into broadcasting
     * mode right away.
     */
    private fun getStreamServerByPingTest() {
        if (isPingTestRunning) {
            SnappLog.log("CameraActivity: getStreamServerByPingTest-> isPingTestRunning == true")
            return
        } else SnappLog.log("CameraActivity: getStreamServerByPingTest-> isPingTestRunning == false")
        isPingTestRunning = true
        // The previous lookup's collector is dropped, so each server event is handled once.
        streamingServerJob?.cancel()
        // Asks the view model for a server, sets the status view to STARTING, hides the exit
        // button and enables chat taps.
        broadcastingActivityViewModel.startStreamingServerFlow()
        mStatusView.setStatus(WZStatus(WZStatus.STARTING))
        doWhenBroadcastStarted()

        // launchWhenStarted suspends collection while the activity is stopped. It resumes
        // collecting once the activity is started again.
        streamingServerJob = lifecycleScope.launchWhenStarted {

            broadcastingActivityViewModel.streamingServerEvent.collect {

                // Every terminal event continues the broadcast. Only a retrieved server replaces
                // streamingServer, so a failure or network error reuses the previous server if
                // there was one, or else the host from prefs in configRemoteParams.
                if (it is BroadcastingActivityViewModel.StreamingServerEvent.StreamingServerRetrieved) {
                    SnappLog.log("CameraActivity: BroadcastingViewModel.StreamingServerEvent.StreamingServerRetrieved: ${it.streamingServer}")
                    streamingServer = it.streamingServer
                    continueBroadcastingAfterStreamServerReceived()
                    isPingTestRunning = false
                } else if (it is BroadcastingActivityViewModel.StreamingServerEvent.LoadingData) {
                    SnappLog.log("CameraActivity: BroadcastingViewModel.StreamingServerEvent.LoadingData")
                } else if (it is BroadcastingActivityViewModel.StreamingServerEvent.Failure) {
                    SnappLog.log("CameraActivity: BroadcastingViewModel.StreamingServerEvent.Failure")
                    continueBroadcastingAfterStreamServerReceived()
                    isPingTestRunning = false
                } else if (it is BroadcastingActivityViewModel.StreamingServerEvent.NetworkError) {
                    SnappLog.log("CameraActivity: BroadcastingViewModel.StreamingServerEvent.NetworkError")
                    continueBroadcastingAfterStreamServerReceived()
                    isPingTestRunning = false
                }

            }
        }
    }

    /**
     * Publishes the stream and wires its Firebase state. The order matters because the config must
     * hold the broadcastId and server before startBroadcast, and createBroadcast reads that same
     * config.
     */
    internal fun continueBroadcastingAfterStreamServerReceived() {
        broadcastId = FirebaseUtil.getInstance(this@WowzaCameraActivity).broadcastId
        configureBroadcastSettings(broadcastId)
        // A non-null status is reported as an error at the end of this method, after the Firebase
        // listeners are in place.
        val status = startBroadcast()

        streamEnded = false
        streamStarted = true

        // Resets the hardware zoom to 0 at the start, so pinch zoom starts from the widest view. A
        // camera error here is only printed.
        val camera = mWZCameraView.camera
        if (camera != null && camera.hasCapability(WZCamera.CAPABILITY_FOCUS_CONTINUOUS)) {
            try {
                camera.focusMode = WZCamera.FOCUS_MODE_CONTINUOUS
                camera.platformDevice?.parameters?.let { parameters ->
                    if (parameters.isZoomSupported) {
                        parameters.zoom = 0
                        camera.platformDevice?.parameters = parameters
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        UploadBandwidthSampler.getInstance().startSampling()
        FirebaseUtil.getInstance(this@WowzaCameraActivity).createBroadcast(
            eventId, broadcastId, mWZBroadcastConfig, locationShortAddress, streamingServer
        )

        // Watches this broadcast's node. A true "blacklisted" value ends the stream, and an
        // "error" equal to NETWORK_ERROR offers the bad-connection dialog.
        broadcastBlacklistListener =
            FirebaseUtil.getInstance(this@WowzaCameraActivity).broadcastListener(broadcastId, object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    if (snapshot.exists() && snapshot.child("blacklisted").value != null) {
                        val streamBlackListed = snapshot.child("blacklisted").value as Boolean
                        if (streamBlackListed) {
                            streamEnded = true
                            // The idle check keeps repeated callbacks from showing the dialog or
                            // ending the broadcast again after it has stopped.
                            if (!broadcast.status.isIdle) {
                                showStreamRemovedDialog()
                                endBroadcast()
                            }
                        }
                    }

                    if (snapshot.exists() && snapshot.child("error").value != null) {
                        val error: String? = snapshot.child("error").value as String?
                        if (error != null && error == NETWORK_ERROR) {
                            showBadConnectionDialog()
                        }
                    }
                }

                override fun onCancelled(error: DatabaseError) {

                }
            })

        // Ends the stream in three cases: the event node is gone, it has no "isActive" child, or
        // "isActive" is false. Each case shows the dialog and ends the broadcast only if it is not
        // already idle.
        eventOverListener = FirebaseUtil.getInstance(this@WowzaCameraActivity).eventListener(eventId, object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                if (!snapshot.exists()) {
                    streamEnded = true
                    if (!broadcast.status.isIdle) {
                        showEventOverDialog()
                        endBroadcast()
                    }
                    return
                }

                if (snapshot.child("isActive").value == null) {
                    streamEnded = true
                    if (!broadcast.status.isIdle) {
                        showEventOverDialog()
                        endBroadcast()
                    }
                    return
                }

                val eventActive = snapshot.child("isActive").value as Boolean
                if (!eventActive) {
                    streamEnded = true
                    if (!broadcast.status.isIdle) {
                        showEventOverDialog()
                        endBroadcast()
                    }
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }
        })

        if (status != null) mStatusView?.setErrorMessage(status.errorDescription)
    }


    /**
     * Fills the broadcast config from preferences, then sets the stream name to broadcastId, the
     * bitrate from resources and adaptive bitrate on.
     */
    private fun configureBroadcastSettings(broadcastId: String) {
        configRemoteParams()
        mWZBroadcastConfig.streamName = broadcastId

        val bitrate = resources.getInteger(R.integer.wowza_default_bitrate)
        mWZBroadcastConfig.videoBitRate = bitrate

        mWZBroadcastConfig.isABREnabled = true

        // Handed to ListenToABRChanges: this task ends the broadcast and hides the finalizing
        // dialog in the background.
        val stopPublishTask: AsyncTask<Void?, Void?, Void?> = object : AsyncTask<Void?, Void?, Void?>() {
            override fun doInBackground(vararg params: Void?): Void? {
                endBroadcast()
                hideFinalizingVideoDialog()
                return null
            }
        }

        // The second task for ListenToABRChanges pauses video and audio. The pause runs on the UI
        // thread, and only when the camera view and broadcast exist.
        val reconnectTask: AsyncTask<Void?, Void?, Void?> = object : AsyncTask<Void?, Void?, Void?>() {
            override fun doInBackground(vararg params: Void?): Void? {
                if (mWZCameraView != null && mWZBroadcast != null) {
                    runOnUiThread {
                        mWZCameraView.videoPaused = true
                        mWZAudioDevice.audioPaused = true
                    }
                }
                return null
            }
        }

        // The previous handler is unregistered first, so repeated broadcasts in one activity don't
        // leave several handlers attached.
        mWZBroadcast.unregisterAdaptiveBitRateListener(
            abrHandler
        )
        mWZBroadcast.unregisterAdaptiveFrameRateListener(
            abrHandler
        )
        abrHandler = ListenToABRChanges(reconnectTask, stopPublishTask)
        mWZBroadcast.registerAdaptiveBitRateListener(abrHandler)
        mWZBroadcast.registerAdaptiveFrameRateListener(abrHandler)


        // Sets a low-bandwidth scaling factor of 0.6 and the orientation behaviour to 1.
        mWZBroadcastConfig.lowBandwidthScalingFactor = 0.6f
        mWZBroadcastConfig.orientationBehavior = 1
    }

    /**
     * True as soon as one network reports NET_CAPABILITY_INTERNET. Validation is not checked, so a
     * Wi-Fi network with that capability but no working connection still counts as online.
     */
    private fun isOnline(): Boolean {
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val networks = connectivityManager.allNetworks
        var capabilities: NetworkCapabilities?
        val networkCount = networks.size
        for (i in 0 until networkCount) {
            capabilities = connectivityManager.getNetworkCapabilities(networks[i])
            if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) return true
        }
        return false
    }

    private fun hideRotatePhoneAnimation() {
        binding.rotatePhoneAnimationView.isVisible = false
    }

    private fun showRotatePhoneAnimation(message: String) {
        binding.rotatePhoneAnimationView.isVisible = true
        binding.rotatePhoneAnimationView.setMessage(message)
    }

    /**
     * Keyboard open stops the chat timer. Keyboard close restarts it, but only after a recorded
     * open.
     */
    private fun initKeyboardListener() {
        KeyboardUtils.addKeyboardToggleListener(this) { isShow ->
            this@WowzaCameraActivity.isKeyboardVisible = isShow
            if (isKeyboardVisible) {
                didKeyboardOpened = true

                cancelChatTimeout()
            } else if (didKeyboardOpened) {
                didKeyboardOpened = false

                restartChatFragmentTimeoutDelay()
            }
        }
    }

    private fun showUserDataFromSharedPrefs() {
    }


    /**
     * Inside apply the receiver is wowzaConfig, so bare names such as hostAddress read from it. A
     * server from the lookup wins only when its streamingServer value is non-null.
     */
    private fun configRemoteParams() = prefsProvider.wowzaConfig.apply {

        streamingServer?.let {
            if (it.streamingServer != null) mWZBroadcastConfig.hostAddress = it.streamingServer
            else mWZBroadcastConfig.hostAddress = hostAddress
        } ?: run {
            mWZBroadcastConfig.hostAddress = hostAddress
        }

        mWZBroadcastConfig.applicationName = applicationName
        mWZBroadcastConfig.portNumber = portNumber
        mWZBroadcastConfig.videoFrameHeight = videoHeight
        mWZBroadcastConfig.videoFrameWidth = videoWidth
        mWZBroadcastConfig.videoFramerate = videoFrameRate
        mWZBroadcastConfig.videoKeyFrameInterval = videoKeyFrameInterval

    }

    /**
     * Acts as a toggle. An idle broadcast with a known eventId starts a server lookup, and any
     * non-idle state stops the broadcast.
     */
    private fun startBroadcasting() {
        if (broadcast == null) return

        if (broadcast.status.isIdle) {
            if (eventId != null) getStreamServerByPingTest()
        } else stopBroadcast()
    }

    /**
     * Stops the on-screen timer, then hands the end of the broadcast to
     * setBroadcastIsOverWithDelay.
     */
    private fun stopBroadcast() {
        mTimerView.stopTimer()
        setBroadcastIsOverWithDelay(broadcastId, eventId)
    }


    /**
     * Does not publish anything. It stops the preview and requests landscape, and onSensorChanged
     * starts the broadcast once the configuration is landscape and the device is held level.
     */
    private fun startBroadcastingAfterPermissionsGranted() {
        isCameraPreviewOn = false
        if (mPermissionsGranted && resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            val previewFrame: WZCameraView? = mWZCameraView
            if (previewFrame != null && previewFrame.isPreviewing) previewFrame.stopPreview()

            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    /**
     * Cannot be cancelled, so the only way out is OK, which finishes the activity.
     */
    private fun showEventOverDialog() {
        val dialog = AlertDialog.Builder(this).create()
        dialog.setTitle(getString(R.string.velvatra_dialog_title_event_ended))
        dialog.setMessage(getString(R.string.velvatra_dialog_message_event_ended))
        dialog.setButton(
            AlertDialog.BUTTON_POSITIVE, "OK"
        ) { dialogInterface, _ ->
            dialogInterface.dismiss()
            finish()
        }
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * Same flow as the event-ended dialog: not cancellable, and OK finishes the activity.
     */
    private fun showStreamRemovedDialog() {
        val dialog = AlertDialog.Builder(this).create()
        dialog.setTitle(getString(R.string.velvatra_dialog_title_stream_removed))
        dialog.setMessage(getString(R.string.velvatra_dialog_message_stream_removed))
        dialog.setButton(
            AlertDialog.BUTTON_POSITIVE, "OK"
        ) { dialogInterface, _ ->
            dialogInterface.dismiss()
            finish()
        }
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * applicationInfo.icon is 0 when the app declares no icon. In that case the logo keeps its
     * layout image.
     */
    private fun setAppLogo() {
        val appLogoResourceId = applicationInfo.icon
        if (appLogoResourceId != 0) appLogo!!.setImageResource(appLogoResourceId)
    }


    /**
     * Moves the zoom one step per move event, whatever the distance change. For example, with zoom
     * 5 and maxZoom 10, fingers moving from 200 to 210 px apart give zoom 6, and an unchanged
     * distance leaves it at 5.
     */
    private fun handleZoom(event: MotionEvent) {

        try {
            val camera = mWZCameraView.camera
            if (camera?.platformDevice != null) {
                camera.platformDevice?.parameters?.let { params ->
                    if (params.isZoomSupported) {
                        val maxZoom = params.maxZoom
                        var zoom = params.zoom
                        val newDist = getFingerSpacing(event)
                        if (newDist > mDist) {
                            //zoom in
                            if (zoom < maxZoom) zoom++
                        } else if (newDist < mDist) {
                            //zoom out
                            if (zoom > 0) zoom--
                        }
                        // The baseline is updated every move, so each step compares against the
                        // previous event and not against the first touch.
                        mDist = newDist
                        params.zoom = zoom
                        camera.platformDevice?.parameters = params
                    }
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, "handleZoom: " + e.message)
        }
    }

    /**
     * Straight-line distance between the first two pointers. Offsets of 3 and 4 pixels give 5.
     */
    private fun getFingerSpacing(event: MotionEvent): Float {
        val x = event.getX(0) - event.getX(1)
        val y = event.getY(0) - event.getY(1)
        return sqrt(x * x + y * y)
    }

    private fun showEventDetailsDialog(message: String) {
        val dialog = AlertDialog.Builder(this).create()
        dialog.setTitle("Event details:")
        dialog.setMessage(message)
        dialog.setButton(
            AlertDialog.BUTTON_POSITIVE, "Start streaming"
        ) { dialogInterface, _ -> dialogInterface.dismiss() }
        dialog.show()
    }

    /**
     * Forwards both outcomes of the location manager to the given callback.
     */
    private fun getLocationNameFromLatLang(iGeoLocationAddressCallback: IGeoLocationAddressCallback) {
        VelvatraLocationManager.getLocationNameFromLatLang(this, object : IGeoLocationAddressCallback {
            override fun onAddressName(shortAddress: String?) {
                iGeoLocationAddressCallback.onAddressName(shortAddress)
            }

            override fun onFailure() {
                iGeoLocationAddressCallback.onFailure()
            }
        })
    }

    /**
     * Cancels the pending hide, then waits CHAT_DISMISS_TIME_OUT (7000 ms) and toggles the overlay
     * off if it is still visible.
     */
    internal fun restartChatFragmentTimeoutDelay() {
        chatTimeoutScope.cancel()
        chatTimeoutScope = CoroutineScope(Dispatchers.Main)

        chatTimeoutScope.launch {
            delay(CHAT_DISMISS_TIME_OUT)

            // A cancelled delay throws before this point, and the check guards any later
            // cancellation.
            if (isActive) {
                // isActive == coroutine is not cancelled.
                if (chatFragmentView.isVisible) {
                    showHideChatFragmentWithAnimation()
                }

            }
        }
    }

    private fun isChatFragmentVisible() = chatFragmentView.isVisible

    private fun cancelChatTimeout() {
        chatTimeoutScope.cancel()
    }

    /**
     * A 400 ms fade that targets only the chat container, so the other views change without
     * animation.
     */
    private fun createFadeTransition(): Transition {
        return Fade().apply {
            setDuration(400)
            addTarget(chatFragmentView)
        }
    }

    /**
     * A message that arrives while the chat is visible extends its timer. A message that arrives
     * while the chat is hidden shows the overlay.
     */
    internal fun doWhenIncomingChatMessage(chatMessage: EventChatMessage?) {
        chatMessage?.let {
            if (isChatFragmentVisible()) restartChatFragmentTimeoutDelay()
            else showHideChatFragmentWithAnimation()
        }
    }

    private fun doWhenBroadcastStarted() {
        mImgExit.isVisible = false
        cameraViewRoot.isEnabled = true
    }

    /**
     * The Try-again button stops a running broadcast and Go-back finishes the activity. Each
     * button, and cancelling the dialog, clears the open flag.
     */
    private fun showBadConnectionDialog() {
        // One dialog at a time: the node can report the error again while it is open.
        if (badConnectionDialogOpen.getAndSet(true)) return
        val dialog = AlertDialog.Builder(this).create()
        badConnectionDialog = dialog
        dialog.setTitle(getString(R.string.velvatra_dialog_title_bad_connection))
        dialog.setMessage(getString(R.string.velvatra_dialog_message_bad_connection))
        dialog.setButton(
            AlertDialog.BUTTON_POSITIVE, getString(R.string.velvatra_try_again)
        ) { dialogInterface, _ ->
            if (!broadcast.status.isIdle) stopBroadcast()
            dialogInterface.dismiss()
            dialogInterface.dismiss()
            badConnectionDialogOpen.set(false)

        }
        dialog.setButton(
            AlertDialog.BUTTON_NEGATIVE, getString(R.string.velvatra_go_back)
        ) { dialogInterface, _ ->
            dialogInterface.dismiss()
            badConnectionDialogOpen.set(false)
            finish()
        }
        dialog.setOnCancelListener { badConnectionDialogOpen.set(false) }
        // No dialog is shown once the activity is finishing.
        if (isFinishing) return
        dialog.show()
    }

    /**
     * Shown when the device is offline at launch. Try again restarts the activity with the same
     * intent, and any error there still finishes it. The dialog cannot be dismissed without a
     * choice.
     */
    private fun showBadConnectionShutdownDialog() {
        val dialog = AlertDialog.Builder(this).create()
        badConnectionDialog = dialog
        dialog.setTitle(getString(R.string.velvatra_dialog_title_bad_connection))
        dialog.setMessage(getString(R.string.velvatra_dialog_message_bad_connection))
        dialog.setButton(
            AlertDialog.BUTTON_POSITIVE, getString(R.string.velvatra_try_again)
        ) { dialogInterface, _ ->
            try {
                val intent = intent
                finish()
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                finish()
            }
            dialogInterface.dismiss()
            badConnectionDialogOpen.set(false)

        }
        dialog.setButton(
            AlertDialog.BUTTON_NEGATIVE, getString(R.string.velvatra_go_back)
        ) { dialogInterface, _ ->
            dialogInterface.dismiss()
            badConnectionDialogOpen.set(false)
            finish()
        }
        try {
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)

            dialog.show()
        } catch (e: Exception) {
            Log.e(TAG, "showBadConnectionShutdownDialog: ", e)
        }
    }

    /**
     * Reads gravity on the device's y and z axes in m/s². Held upright in landscape, about y=0 and
     * z=0 gives isLandscape and cameraNotLooksDown, so a broadcast starts. Lying flat, z is about
     * 9.8, so the rotate prompt appears. Upright portrait has y near 9.8.
     */
    override fun onSensorChanged(event: SensorEvent) {
        val sensorType = event.sensor.type
        // we need only accelerometer data for this
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            val curValues = event.values
            val y = curValues[1]
            val z = curValues[2]

            val isConfigOrientationLandscape =
                this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            val isLandscape = y < 4 && y > -4
            val cameraNotLooksDown = z < 8

            SnappLog.log(
                "WowzaCameraActivity-> onSensorChanged-> isConfigOrientationLandscape: $isConfigOrientationLandscape, " + "streamStarted: $streamStarted, isSpeedTestProgressOnDisplay: $isSpeedTestProgressOnDisplay, " + "isLandscape: $isLandscape, cameraNotLooksDown: $cameraNotLooksDown"
            )


            // Auto-start needs the configuration to already be landscape. A lookup in progress or
            // a started stream only reveals the button.
            if (isConfigOrientationLandscape) {
                if (isLandscape && cameraNotLooksDown) {
                    if (!streamStarted && !isPingTestRunning) startBroadcasting()
                    mBtnBroadcast.isVisible = true
                }
            }

            when {
                // The first branch warns during a live stream tilted out of landscape. The second
                // asks for rotation before the start. Progress overlays suppress both, and in
                // every other case the prompt is hidden.
                isConfigOrientationLandscape && streamStarted && !isLandscape && !isDeterminateProgressOnDisplay && !isSpeedTestProgressOnDisplay -> {
                    val message = getString(R.string.velvatra_hold_device_horizontally)
                    showRotatePhoneAnimation(message)
                }
                isConfigOrientationLandscape && !streamStarted && !isSpeedTestProgressOnDisplay && (!isLandscape || !cameraNotLooksDown) -> {
                    val message = getString(R.string.velvatra_rotate_device_to_start_broadcasting)
                    showRotatePhoneAnimation(message)
                }
                else -> {
                    hideRotatePhoneAnimation()
                }
            }
        }
    }

    /**
     * The timeout is in milliseconds for the chat auto-hide. NETWORK_ERROR is compared with the
     * broadcast node's "error" value.
     */
    companion object {
        private const val CHAT_DISMISS_TIME_OUT = 7000L
        const val MIN_BITRATE: Double = 500.0
        private const val TAG: String = "WowzaCameraActivity"
        private const val NETWORK_ERROR: String = "NETWORK_ERROR"
    }
}
