/*
 * Runs the live-broadcast camera screen: it wires the layout's buttons and animation views to a
 * CameraView and reacts to events that VelvatraCameraViewModel sends on fragmentChannel. Taps on
 * the capture button go to the ViewModel, which answers with start or stop events. Starting is
 * two-phase: the camera is prepared, the ViewModel builds recording data, and recording begins
 * only on OnRecordingDataReady. Stopping shows a finishing progress bar, or skips it, before the
 * camera stops. Upload-speed events arrive over EventBus while the fragment is started, and every
 * exit path stops the speed-test service and posts an exit StreamCameraEvent.
 */
package tv.velvatra.stream.camera2.video.fragments

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.PixelFormat
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import io.sentry.Sentry
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import tv.velvatra.stream.camera2.video.R
import tv.velvatra.stream.camera2.video.cameraView.CameraApi
import tv.velvatra.stream.camera2.video.cameraView.CameraView
import tv.velvatra.stream.camera2.video.cameraView.CameraViewConfig
import tv.velvatra.stream.camera2.video.cameraView.enums.ESurfaceType
import tv.velvatra.stream.camera2.video.customViews.FinishingBroadcastingView
import tv.velvatra.stream.camera2.video.databinding.FragmentStreamingCameraBinding
import tv.velvatra.stream.camera2.video.ffmpeg.FFmpeg
import tv.velvatra.stream.camera2.video.pojos.UploadingSpeedEvent
import tv.velvatra.stream.camera2.video.services.UploadSpeedTestService
import tv.velvatra.stream.camera2.video.viewModels.VelvatraCameraViewModel
import tv.velvatra.stream.camera2.video.viewModels.VelvatraCameraViewModel.CameraEvent.*
import tv.velvatra.stream.firebase.events.StreamCameraEvent
import tv.velvatra.stream.firebase.utils.SharedUtils
import tv.velvatra.stream.firebase.utils.SnappLog

/**
 * Implements CameraView.CameraViewCallback, so the CameraView reports flash availability, camera
 * count, orientation, taps and preview start back through the overrides near the end of this
 * class.
 */
class VelvatraCameraFragment : Fragment(), CameraView.CameraViewCallback {

    private var _binding: FragmentStreamingCameraBinding? = null
    private lateinit var binding: FragmentStreamingCameraBinding

    /**
     * Shared by the stream-removed, event-over and phone-call dialogs, so only one of them can be
     * on screen at a time.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Kept apart from alertDialog so a bad-connection prompt is tracked on its own and never
     * blocked by a generic dialog.
     */
    private var alertDialogBadConnection: AlertDialog? = null

    private val velvatraCameraViewModel: VelvatraCameraViewModel by viewModels()
    private lateinit var cameraView: CameraView

    companion object {
        private const val MIN_REQUIRED_RECORDING_TIME_MILLIS = 3000L
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        SnappLog.log("VelvatraCameraFragment-> onAttach")
        // The callback is bound to this fragment's lifecycle and created enabled, so it takes over
        // the back press for as long as the fragment is active. Back is swallowed while the
        // speed-check or finishing animation is visible; otherwise it follows the same exit path
        // as the exit icon.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    SnappLog.log("VelvatraCameraFragment-> handleOnBackPressed-> isShowingAnimationView: ${isShowingAnimationView()}")
                    if (isShowingAnimationView()) {
                        return
                    }
                    doOnBackPressed()
                }
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentStreamingCameraBinding.inflate(inflater, container, false)
        // Sets the host window's pixel format to translucent; nothing happens if the fragment is
        // not attached to an activity.
        activity?.window?.setFormat(PixelFormat.TRANSLUCENT)
        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SnappLog.log("VelvatraCameraFragment-> onViewCreated -> LIFECYCLE")
        // Must be assigned before afterInit, because the click listeners and initVelvatraCamera
        // both use cameraView.
        cameraView = binding.cameraView
        try {
            afterInit()
        } catch (e: Exception) {
            SnappLog.log(
                "VelvatraCameraFragment-> INIT ERROR!!!!!!!!! APP CRASH WHILE INIT"
            )
            Sentry.captureException(e)
            // Any exception during setup, including a null broadcast model in initVelvatraCamera,
            // is reported and closes the hosting activity instead of leaving a half-built camera
            // screen.
            requireActivity().finish()
        }
    }

    /**
     * The default view states are set before the camera is initialised, so a later camera callback
     * that hides the torch or switch button is not overwritten by those defaults.
     */
    private fun afterInit() {
        SnappLog.log("VelvatraCameraFragment-> afterInit")
        setViewsDefaultBehaviour()
        setAppLogo()
        setViewsClickListeners()
        subscribeToViewModel()
        initVelvatraCamera()
    }


    private fun initVelvatraCamera() {
        // The !! makes a present broadcast model a precondition of this screen.
        val cameraViewConfig = CameraViewConfig
            .Builder
            .setSurfaceType(ESurfaceType.SURFACE_VIEW)
            .build(
                activity = requireActivity(),
                broadcastModel = velvatraCameraViewModel.broadcastModel!!,
                lifecycleOwner = viewLifecycleOwner
            )

        // Passes this fragment as the receiver for the CameraViewCallback methods below.
        cameraView.initVelvatraCamera(cameraViewConfig, this)
    }

    private fun setViewsDefaultBehaviour() {
        // make exit icon visible
        setNotRecordingViewsStyle()
        // make sure zoom out icon is hidden
        binding.imgZoomOut.visibility = View.GONE
        // make sure torch is turned off
        binding.icTorch.state = false
        // show the swap camera button by default
        binding.icSwitchCamera.visibility = View.VISIBLE
    }

    /**
     * An icon value of 0 means the application declares no icon resource, so the layout's own
     * image is kept.
     */
    private fun setAppLogo() {
        requireActivity().applicationInfo.icon.apply {
            if (this != 0) {
                binding.imgAppLogo.setImageResource(this)
            }
        }
    }

    private fun setViewsClickListeners() {
        binding.icExit.setOnClickListener { onExitButtonClicked() }

        binding.icSwitchCamera.setOnClickListener {
            cameraView.switchCamera()
        }

        // The icon flips its own state first, and that new state is what the camera receives, so
        // the two stay in step.
        binding.icTorch.setOnClickListener {
            binding.icTorch.toggleState()
            cameraView.toggleFlashMode(binding.icTorch.isOn())
        }

        // The button does not start or stop anything itself; the ViewModel decides and replies
        // with StartBroadcastingButtonClicked or StopBroadcastingButtonClicked on fragmentChannel.
        binding.captureButton.setOnClickListener {
            velvatraCameraViewModel.onCaptureButtonClicked()
        }
    }

    private fun doOnBackPressed() {
        sendExitActivityEvent()
    }

    private fun onExitButtonClicked() {
        sendExitActivityEvent()
    }

    /**
     * Every way out funnels through here: back press, the exit icon, dialog buttons and major
     * failure. The speed-test service is stopped before the exit event is posted.
     */
    private fun sendExitActivityEvent() {
        UploadSpeedTestService.stopService(requireContext())
        sendStreamingEvent(StreamCameraEvent.OnExitButtonClicked)
    }

    /**
     * While either view is visible, back presses are ignored, the capture button cannot be enabled
     * and the rotate prompt stays hidden.
     */
    private fun isShowingAnimationView() =
        binding.internetSpeedView.isVisible || binding.finishingBroadcastingView.isVisible

    private fun subscribeToViewModel() {
        // Collection is suspended whenever the lifecycle drops below STARTED and runs on the main
        // thread, so each handler below can touch views directly.
        lifecycleScope.launchWhenStarted {
            velvatraCameraViewModel.fragmentChannel.collect { event ->
                SnappLog.log("VelvatraCameraFragment-> EVENT: $event")
                when (event) {
                    is ShowInternetSpeedAnimation -> showInternetSpeedAnimation(event.isNeedToShow)
                    is ShowRotatePhoneAnimation -> {
                        // The message is a string resource id resolved here; a null id makes
                        // showRotatePhoneAnimation fall back to its default text.
                        if (event.message != null) {
                            showRotatePhoneAnimation(event.isNeedToShow, getString(event.message))
                        } else {
                            showRotatePhoneAnimation(event.isNeedToShow)
                        }
                    }
                    is VideoBitrateResultReceived -> cameraView.updateVideoBitrate(event.videoEncodingBitRate)
                    is StartBroadcastingButtonClicked -> startRecordingButtonClicked()
                    is StopBroadcastingButtonClicked -> stopRecordingWithFinishingAnimation()
                    is StopBroadcastingWithoutAnimation -> continueStopRecordingAfterFinishingViewEnded()
                    is EnableCaptureButton -> enableCaptureButton(event.isEnabled)
                    is OnRecordingDataReady -> startRecordingAfterBroadcastingDataCompleted(event)
                    // These events are singletons, so they are matched by equality rather than by
                    // an is-check.
                    ShowBadConnectionDialog -> showBadConnectionDialog()
                    ShowStreamRemovedByBlacklistDialog -> showStreamRemovedDialog()
                    ShowEventOverDialog -> showEventOverDialog()
                    OnMajorFailure -> doOnMajorFailure()
                    is SetTimerView -> startTimerView(event.shouldStart)
                    DuringPhoneCall -> {
                        val title =
                            getString(R.string.velvatra_dialog_title_streaming_during_phone_call)
                        val message =
                            getString(R.string.velvatra_dialog_message_streaming_during_phone_call)
                        val positiveButtonText =
                            getString(R.string.velvatra_dialog_button_streaming_during_phone_cal)
                        showGenericAlertDialog(title, message, positiveButtonText)
                    }
                }
            }
        }
    }


    /**
     * on this section we handle the recording flow i.e start recording, stop recording
     */
    private fun startRecordingButtonClicked() {
        // This only prepares the camera. Actual recording waits for OnRecordingDataReady, which
        // follows createRecordingData. The exit icon is hidden and the orientation is locked so
        // the display cannot rotate mid-broadcast.
        cameraView.startRecordingButtonClicked()
        velvatraCameraViewModel.createRecordingData()
        binding.icExit.isVisible = false
        setActivityOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED)
        binding.captureButton.isChecked = true
    }


    private fun startRecordingAfterBroadcastingDataCompleted(event: OnRecordingDataReady) {
        // Recording starts here, once the ViewModel has provided the folder for this broadcast.
        cameraView.readyToRecord(event.broadcastFolderAbsolutePath)
        // ----utils for Camera1Api-----
        // while recording hide swap camera button when using Camera1 api
        if(cameraView.cameraViewConfig.cameraApi == CameraApi.CAMERA1)
            // INVISIBLE keeps the button's layout space; enableCameraForBroadcastingStyle makes it
            // visible again after the stop.
            binding.icSwitchCamera.visibility = View.INVISIBLE
    }

    private fun startTimerView(shouldStart: Boolean) {
        if (shouldStart) {
            binding.timerView.startTimer()
            binding.timerView.visibility = View.VISIBLE
        } else {
            binding.timerView.stopTimer()
            binding.timerView.visibility = View.GONE
        }
    }

    /**
     * Part one of the animated stop. The controls are disabled now, and
     * continueStopRecordingAfterFinishingViewEnded runs when the progress bar ends.
     * StopBroadcastingWithoutAnimation goes straight to that second step.
     */
    private fun stopRecordingWithFinishingAnimation() {
        SnappLog.log("VelvatraCameraFragment-> stopRecordingWithFinishingAnimation")
        disableCameraForBroadcastingStyle()
        showFinishingBroadcastingAnimation()
    }

    private fun showFinishingBroadcastingAnimation() {
        binding.finishingBroadcastingView.visibility = View.VISIBLE
        binding.finishingBroadcastingView.startProgressBar(object :
            FinishingBroadcastingView.Callback {
            override fun onProgressBarEnded() {
                continueStopRecordingAfterFinishingViewEnded()
            }
        })
    }

    /**
     * The ViewModel is told the animation ended before the camera stops. The orientation then
     * moves from LOCKED to LANDSCAPE rather than being left free.
     */
    private fun continueStopRecordingAfterFinishingViewEnded() {
        SnappLog.log("VelvatraCameraFragment-> continueStopRecordingAfterFinishingViewEnded")
        // set back default style, hide and show back icons
        setNotRecordingViewsStyle()
        // The finishing view is hidden first, so isShowingAnimationView no longer blocks back
        // presses or a later enableCaptureButton(true).
        binding.finishingBroadcastingView.visibility = View.GONE
        velvatraCameraViewModel.onFinishBroadcastingAnimationEnded()
        setActivityOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        cameraView.stopRecording()
        binding.captureButton.isChecked = false
        enableCameraForBroadcastingStyle()
    }

    private fun enableCameraForBroadcastingStyle() {
        SnappLog.log("VelvatraCameraFragment-> enableCameraForBroadcastingStyle")
        binding.icSwitchCamera.isEnabled = true
        binding.icTorch.isEnabled = true
        // Camera1 api hides the switch camera button while recording, show it back
        if(cameraView.cameraViewConfig.cameraApi == CameraApi.CAMERA1)
            binding.icSwitchCamera.visibility = View.VISIBLE
    }

    private fun disableCameraForBroadcastingStyle() {
        SnappLog.log("VelvatraCameraFragment-> disableCameraForBroadcastingStyle")
        binding.icSwitchCamera.isEnabled = false
        binding.icTorch.isEnabled = false
        // The capture button is unchecked as soon as stopping begins, not when the animation ends.
        binding.captureButton.isChecked = false
    }

    private fun setNotRecordingViewsStyle() {
        binding.icExit.isVisible = true
    }


    private fun setActivityOrientation(orientation: Int) {
        activity?.requestedOrientation = orientation
    }

    private fun enableCaptureButton(isEnable: Boolean) {
        // A request to enable is refused while an animation view is visible. For example,
        // EnableCaptureButton(true) during the speed check leaves the button disabled at alpha
        // 0.3.
        if (isEnable && !isShowingAnimationView()) {
            binding.captureButton.apply {
                isEnabled = true
                isFocusable = true
                alpha = 1f
            }
        } else {
            binding.captureButton.apply {
                isEnabled = false
                isFocusable = false
                alpha = 0.3f
            }
        }
    }

    private fun showRotatePhoneAnimation(isNeedToShow: Boolean, message: String? = null) {
        // CASE CANCEL ROTATE WHILE ANIMATION IS ALREADY SHOWING
        if (isShowingAnimationView()) {
            binding.rotatePhoneAnimationView.visibility = View.GONE
            return
        }
        // CASE MUST ROTATE
        if (isNeedToShow) {
            binding.rotatePhoneAnimationView.visibility = View.VISIBLE
        } else //CASE CANCEL ROTATE
        {
            binding.rotatePhoneAnimationView.visibility = View.GONE
        }
        // The text is updated even when the prompt is being hidden; a null or empty message falls
        // back to the default rotate string.
        if (message.isNullOrEmpty()) {
            binding.rotatePhoneAnimationView.apply {
                setMessage(getString(R.string.velvatra_rotate_device_to_start_broadcasting))
            }
        } else {
            binding.rotatePhoneAnimationView.apply {
                setMessage(message)
            }
        }
    }

    private fun showInternetSpeedAnimation(isNeedToShow: Boolean) {
        if (isNeedToShow) {
            // The rotate prompt and capture button are turned off before the speed view appears.
            // Hiding the speed view later does not re-enable capture; that waits for an
            // EnableCaptureButton event.
            showRotatePhoneAnimation(isNeedToShow = false)
            enableCaptureButton(false)
            binding.internetSpeedView.visibility = View.VISIBLE
        } else {
            binding.internetSpeedView.visibility = View.GONE
        }
    }

    private fun showStreamRemovedDialog() {
        val title = getString(R.string.velvatra_dialog_title_stream_removed)
        val message = getString(R.string.velvatra_dialog_message_stream_removed)
        val positiveButtonText = getString(R.string.velvatra_dialog_stream_remove_positive_button)
        showGenericAlertDialog(title, message, positiveButtonText)
    }

    private fun showEventOverDialog() {
        val title = getString(R.string.velvatra_dialog_title_event_ended)
        val message = getString(R.string.velvatra_dialog_message_event_ended)
        val positiveButtonText = getString(R.string.velvatra_dialog_event_over_positive_button)
        showGenericAlertDialog(title, message, positiveButtonText)
    }

    /**
     * While a generic dialog is showing, new requests are dropped even if their text differs. The
     * dialog cannot be cancelled, so its only button, which exits the screen, is the way to close
     * it.
     */
    private fun showGenericAlertDialog(title: String, message: String, positiveButton: String) {
        alertDialog?.let {
            if (it.isShowing) {
                return
            }
        }
        alertDialog = AlertDialog.Builder(requireContext()).create()
        alertDialog?.apply {
            setTitle(title)
            setMessage(message)
            setButton(
                AlertDialog.BUTTON_POSITIVE,
                positiveButton
            ) { dialog, _ ->
                dialog.dismiss()
                sendExitActivityEvent()
            }
            setCancelable(false)
            // The dialog is shown only while the activity is not finishing; any exception thrown
            // by show() is ignored, and the dialog simply does not appear.
            if (!requireActivity().isFinishing) {
                try {
                    show()
                } catch (e: Exception) {

                }
            }
        }
    }

    private fun showBadConnectionDialog() {
        alertDialogBadConnection?.let {
            if (it.isShowing) {
                return
            }
        }
        // The positive button asks the ViewModel to retry, and the negative one exits. Like the
        // generic dialog, it cannot be dismissed any other way.
        alertDialogBadConnection = AlertDialog.Builder(requireContext()).create()
        alertDialogBadConnection?.apply {
            setTitle(getString(R.string.velvatra_dialog_title_bad_connection))
            setMessage(getString(R.string.velvatra_dialog_message_bad_connection))
            setButton(
                AlertDialog.BUTTON_POSITIVE,
                getString(R.string.velvatra_try_again)
            ) { dialog, _ ->
                dialog.dismiss()
                velvatraCameraViewModel.onBadConnectionDialogPositiveButtonClicked()
            }
            setButton(
                AlertDialog.BUTTON_NEGATIVE,
                getString(R.string.velvatra_go_back)
            ) { dialog, _ ->
                dialog.dismiss()
                sendExitActivityEvent()
            }
            setCancelable(false)
            if (!requireActivity().isFinishing) {
                try {
                    show()
                } catch (e: Exception) {

                }
            }
        }
    }

    /**
     * The screen exits in every case; the toast appears only when SharedUtils.isDebug returns
     * true.
     */
    private fun doOnMajorFailure() {
        sendExitActivityEvent()
        if (SharedUtils.isDebug(requireContext())) {
            Toast.makeText(
                requireContext(),
                "SOMETHING WENT WRONG - BROADCAST EVENT IS EMPTY",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * EventBus delivers this on the main thread, and only between the register call in onStart and
     * the unregister call in onStop; the event goes straight to the ViewModel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUploadingSpeedEvent(event: UploadingSpeedEvent) {
        velvatraCameraViewModel.onUploadingSpeedEvent(event)
    }

    /**
     * Receives display orientation changes from [CameraView]
     */
    override fun onDisplayOrientationChanged(displayOrientation: Int) {
        SnappLog.log("VelvatraCameraFragment-> onDisplayOrientationChanged: $displayOrientation")
        velvatraCameraViewModel.onDisplayOrientationChanged(displayOrientation)
    }

    /**
     * The tap is not handled here; it is posted on the default EventBus for other subscribers.
     */
    override fun onSingleTap(motionEvent: MotionEvent?) {
        SnappLog.log("VelvatraCameraFragment-> SINGLE TAP!")
        sendStreamingEvent(StreamCameraEvent.OnSingleTapDetected)
    }

    /**
     * When the current camera facing has no flash, the torch icon is also reset to off, so it
     * starts from off if it is shown again.
     */
    override fun isFlashAvailableForCameraFacing(flashAvailable: Boolean) {
        if (flashAvailable) {
            binding.icTorch.visibility = View.VISIBLE
        } else {
            binding.icTorch.visibility = View.GONE
            binding.icTorch.state = false
        }
    }

    /**
     * With no camera or only one, switching makes no sense, so both callbacks hide the switch
     * button.
     */
    override fun onNoAvailableCameras() {
        binding.icSwitchCamera.visibility = View.GONE
    }

    override fun onOnlyOneCameraAvailable() {
        binding.icSwitchCamera.visibility = View.GONE
    }

    override fun onPreviewStarted() {
        SnappLog.log("VelvatraCameraFragment-> onPreviewStarted")
        velvatraCameraViewModel.onPreviewStarted()
    }

    private fun sendStreamingEvent(event: StreamCameraEvent) {
        // Posts to the default EventBus instance, the same bus this fragment registers with in
        // onStart.
        EventBus.getDefault().post(event)
    }

    override fun onResume() {
        super.onResume()
        SnappLog.log("VelvatraCameraFragment-> onResume -> LIFECYCLE")
    }

    override fun onStart() {
        super.onStart()
        // Registration here is paired with unregistering in onStop, so the fragment never
        // registers twice and gets no bus events while stopped.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        SnappLog.log("VelvatraCameraFragment-> onPause -> LIFECYCLE")
        // The ViewModel is notified on every pause, including the ones just before the screen
        // stops.
        velvatraCameraViewModel.onFragmentPause()
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        SnappLog.log("VelvatraCameraFragment-> onDestroyView -> LIFECYCLE")
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        SnappLog.log("VelvatraCameraFragment-> onDestroy -> LIFECYCLE")
        // The shared FFmpeg instance for this context is cleared when the fragment itself is
        // destroyed, not just its view.
        FFmpeg.getInstance(requireContext()).clear()
    }
}
