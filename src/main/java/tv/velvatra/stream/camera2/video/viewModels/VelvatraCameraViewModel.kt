/*
 * Runs the camera broadcasting screen: it reads a BroadcastModel from saved state, starts the
 * upload speed test service, and turns orientation, preview, speed-test, network and Firebase
 * changes into CameraEvent commands sent through a channel to the fragment. Flags for orientation,
 * preview, speed result and running state are combined so broadcasting can start by itself once,
 * when every condition is met. While a recording exists, Firebase listeners on its broadcast and
 * event nodes can end it. The fragment drives the flow by calling createRecordingData,
 * onFinishBroadcastingAnimationEnded and the other public callbacks, and those calls change the
 * shared flags that later checks read.
 */
package tv.velvatra.stream.camera2.video.viewModels

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import org.greenrobot.eventbus.EventBus
import tv.velvatra.stream.camera2.video.R
import tv.velvatra.stream.camera2.video.cameraView.CameraViewHelper
import tv.velvatra.stream.camera2.video.pojos.BroadcastModel
import tv.velvatra.stream.camera2.video.pojos.NetworkMonitorEvent
import tv.velvatra.stream.camera2.video.pojos.StreamingServerModel
import tv.velvatra.stream.camera2.video.pojos.UploadingSpeedEvent
import tv.velvatra.stream.camera2.video.repositories.BroadcastingRepository
import tv.velvatra.stream.camera2.video.services.UploadSpeedTestService
import tv.velvatra.stream.camera2.video.utils.FirebaseUtils
import tv.velvatra.stream.firebase.events.StreamCameraEvent
import tv.velvatra.stream.firebase.sharedPrefs.PreferencesHelper
import tv.velvatra.stream.firebase.utils.SharedUtils
import tv.velvatra.stream.firebase.utils.SnappLog

/**
 * Needs a Parcelable stored under the "broadcastModel" key in savedStateHandle; without it the
 * constructor emits OnMajorFailure and does nothing else.
 */
class VelvatraCameraViewModel(application: Application, private val savedStateHandle: SavedStateHandle) : AndroidViewModel(application) {

    companion object {
        /**
         * Only this value from onDisplayOrientationChanged counts as the allowed orientation; any
         * other value, including the initial -1, shows the rotate prompt.
         */
        private const val LANDSCAPE_LEFT_ORIENTATION = 0
        /**
         * Compared with the "error" child of the broadcast node in Firebase; a match opens the
         * bad-connection dialog.
         */
        private const val NETWORK_ERROR = "NETWORK_ERROR"
    }

    /**
     * One-shot commands for the fragment; data classes carry arguments and objects carry none.
     */
    sealed class CameraEvent {
        data class EnableCaptureButton(val isEnabled: Boolean) : CameraEvent()
        data class ShowInternetSpeedAnimation(val isNeedToShow: Boolean) : CameraEvent()
        /**
         * A null message means the default prompt; a string is passed only while a broadcast is
         * running.
         */
        data class ShowRotatePhoneAnimation(val isNeedToShow: Boolean,
                                            @StringRes val message: Int? = null) : CameraEvent()
        data class VideoBitrateResultReceived(val videoEncodingBitRate: Int) : CameraEvent()
        data class SetTimerView(val shouldStart: Boolean) : CameraEvent()

        object ShowBadConnectionDialog : CameraEvent()
        object ShowStreamRemovedByBlacklistDialog : CameraEvent()
        object ShowEventOverDialog : CameraEvent()
        object StartBroadcastingButtonClicked : CameraEvent()
        data class OnRecordingDataReady(val broadcastId: String, val broadcastFolderAbsolutePath: String) : CameraEvent()
        object StopBroadcastingButtonClicked : CameraEvent()
        object StopBroadcastingWithoutAnimation : CameraEvent()
        object DuringPhoneCall : CameraEvent()

        object OnMajorFailure : CameraEvent()
    }

    /**
     * Kept so removeFirebaseListeners can detach the same listener instances; they stay null until
     * addFirebaseListener runs.
     */
    private var eventOverListener: ValueEventListener? = null
    private var broadcastBlacklistListener: ValueEventListener? = null
    private var broadcastId: String? = null
    private var isBroadcastingRunning = false
    private var isPreviewAvailable = false
    /**
     * Set before the delayed auto start and never cleared, so broadcasting starts by itself at
     * most once per ViewModel.
     */
    private var didAutoBroadcastThisSession = false
    /**
     * Set true when the speed test finishes, fails or is canceled, so a failed test still allows
     * capture and auto start.
     */
    private var isSpeedTestResultReceived = false

    /**
     * Start time in epoch milliseconds, set in createRecordingData and used to work out the
     * duration sent to the repository.
     */
    var recordingStartMillis = 0L
        private set

    var broadcastModel: BroadcastModel? = null
        private set

    private val eventId
        get() = broadcastModel?.eventId

    private val broadcastingRepository = BroadcastingRepository(application)

    /**
     * The default rendezvous channel makes each send suspend until the fragment collects, so
     * events wait in their own coroutines; receiveAsFlow gives each event to one collector only.
     */
    private val _fragmentChannel =  Channel<CameraEvent>()
    val fragmentChannel = _fragmentChannel.receiveAsFlow()

    /**
     * True only when all seven checks pass, e.g. allowed orientation, preview up, speed result
     * received and a server known, but a phone call in progress still blocks it.
     */
    private val canAutoBroadcast
        get() = !isDuringPhoneCall &&
                isLandscapeLeftMode &&
                !isBroadcastingRunning &&
                isSpeedTestResultReceived &&
                isPreviewAvailable &&
                !didAutoBroadcastThisSession &&
                streamingServer != null


    private val isDuringPhoneCall
        get() = SharedUtils.isDuringPhoneCall(context)


    private val isLandscapeLeftMode
        get() = currentDeviceOrientation == LANDSCAPE_LEFT_ORIENTATION

    /**
     * Starts at -1 so the screen is not treated as being in the allowed orientation before the
     * first callback.
     */
    private var currentDeviceOrientation = -1

    private val context = application

    init {
        // The type check keeps a non-Parcelable value under the key from being read as a
        // BroadcastModel.
        if (savedStateHandle.contains("broadcastModel") && savedStateHandle.get<Any>("broadcastModel") is Parcelable) {
            broadcastModel = savedStateHandle.get<BroadcastModel>("broadcastModel")
        }

        if (broadcastModel == null) {
            onMajorFailure()
        } else {
            // During a call the speed test is skipped, so isSpeedTestResultReceived stays false
            // and neither auto start nor the orientation path can re-enable capture.
            if (isDuringPhoneCall) {
                sendEvent(CameraEvent.DuringPhoneCall)
            } else {
                startUploadingSpeedTest()
            }
            // Capture starts disabled and is enabled later by a ping or speed-test result.
            sendEvent(CameraEvent.EnableCaptureButton(false))
        }
    }

    private fun startUploadingSpeedTest() {
        UploadSpeedTestService.startService(
            context,
            broadcastModel?.reporterId,
            broadcastModel?.affiliateId
        )
    }

    fun onDisplayOrientationChanged(displayOrientation: Int) {
        currentDeviceOrientation = displayOrientation
        checkForOrientationBehaviour()
    }

    /**
     * In the allowed orientation it hides the prompt, enables capture only when a speed result and
     * a server exist, and tries auto start; in any other orientation a running broadcast keeps
     * capture enabled so it can still be stopped.
     */
    private fun checkForOrientationBehaviour() {
        if (isLandscapeLeftMode) {
            sendEvent(CameraEvent.ShowRotatePhoneAnimation(false))

            if (isSpeedTestResultReceived && streamingServer != null) {
                sendEvent(CameraEvent.EnableCaptureButton(true))
            }

            checkIfCanAutoBroadcast()
        } else {
            if (isBroadcastingRunning) {
                sendEvent(CameraEvent.ShowRotatePhoneAnimation(true, R.string.velvatra_hold_device_horizontally))
            } else {
                sendEvent(CameraEvent.ShowRotatePhoneAnimation(true))
                sendEvent(CameraEvent.EnableCaptureButton(false))
            }
        }
    }


    /**
     * While the ping runs, chat and capture are both turned off.
     */
    private fun onPingTestRunning() {
        setChatFragmentActive(false)
        sendEvent(CameraEvent.EnableCaptureButton(false))
    }

    fun onPingTestFailed() {
        sendEvent(CameraEvent.EnableCaptureButton(false))
    }

    fun onPingTestFinished(event: UploadingSpeedEvent.OnPingTestFinished) {
        SnappLog.log("VelvatraCameraViewModel-> onPingTestFinished-> event: $event")
        // Storing the server on the model makes the streamingServer getter use it instead of
        // reading preferences.
        broadcastModel?.streamingServer = event.streamingServer

        sendEvent(CameraEvent.EnableCaptureButton(true))
    }

    /**
     * Prefers the model's server; otherwise it parses the JSON saved in preferences and stores the
     * result on the model. A parse failure is logged and yields null.
     */
    private val streamingServer: StreamingServerModel?
        get() {
            var server: StreamingServerModel? = null
            if (broadcastModel?.streamingServer != null) {
                server = broadcastModel?.streamingServer
            } else {
                val streamingServerStr = PreferencesHelper.getInstance(context).streamingServerStr
                val gson = Gson()
                try {
                    server = gson.fromJson(streamingServerStr, StreamingServerModel::class.java)
                    broadcastModel?.streamingServer = server
                } catch (e: Exception) {
                    SnappLog.log("VelvatraCameraViewModel-> getStreamingServer-> ERROR: ${e.message}")
                }
            }
            return server
        }


    /**
     * Called on orientation changes and preview start; it logs every input so it is clear why auto
     * start did or did not fire.
     */
    private fun checkIfCanAutoBroadcast() {
        SnappLog.log(
            "VelvatraCameraViewModel-> checkIfCanAutoBroadcast-> isLandscapeMode: $isLandscapeLeftMode, " +
                    "isBroadcasting: $isBroadcastingRunning, " +
                    "isSpeedTestResultReceived: $isSpeedTestResultReceived " +
                    "isPreviewAvailable: $isPreviewAvailable, " +
                    "didAutoBroadcastThisSession: $didAutoBroadcastThisSession"
        )

        if (canAutoBroadcast) {
            // Setting the flag before the one-second delay stops repeated calls within that second
            // from scheduling a second start.
            didAutoBroadcastThisSession = true

            SnappLog.log("VelvatraCameraViewModel-> checkIfCanAutoBroadcast: auto broadcast is on")
            sendEvent(CameraEvent.EnableCaptureButton(false))
            // The delayed call goes through startBroadcastingButtonClicked, which ignores it if a
            // broadcast has started in the meantime.
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    startBroadcastingButtonClicked()
                },
                1000
            )
        } else {
            SnappLog.log("VelvatraCameraViewModel-> checkIfCanAutoBroadcast: auto broadcast is off")
        }
    }

    fun onPreviewStarted() {
        SnappLog.log("VelvatraCameraViewModel-> onPreviewStarted")
        isPreviewAvailable = true
        // The orientation and speed result may all be in place already
        checkIfCanAutoBroadcast()
    }

    /**
     * Also used for cancellation; orientation is checked again so capture can be enabled, but no
     * bitrate event is sent.
     */
    private fun onSpeedTestFailed() {
        setChatFragmentActive(true)
        hideInternetSpeedAnimation()
        checkForOrientationBehaviour()
    }

    /**
     * Requires a non-null broadcastModel. It marks the broadcast as running, creates the Firebase
     * record, makes a folder named after the record id under filesDir, sets the start time and
     * attaches listeners.
     */
    fun createRecordingData() {
        isBroadcastingRunning = true
        setChatFragmentActive(true)

        broadcastId = FirebaseUtils.getInstance(context).createBroadcastRecord(broadcastModel!!)
        val broadcastFolder = getBroadcastFolder(broadcastId!!)
        recordingStartMillis = System.currentTimeMillis()
        addFirebaseListener()
        // Without a known server the fragment gets no OnRecordingDataReady event, although the
        // broadcast is already marked as running.
        if (streamingServer != null) {
            sendEvent(CameraEvent.OnRecordingDataReady(broadcastId!!, broadcastFolder!!.absolutePath))
        }
    }

    /**
     * Toggles between start and stop; the phone-call check comes first, so a call blocks both.
     */
    fun onCaptureButtonClicked() {
        if (isDuringPhoneCall) {
            sendEvent(CameraEvent.DuringPhoneCall)
        } else if (isBroadcastingRunning) {
            stopBroadcastingButtonClicked()
        } else {
            startBroadcastingButtonClicked()
        }
    }

    private fun startBroadcastingButtonClicked() {
        // Guards against a double start from the button, the delayed auto start and the
        // bad-connection dialog.
        if (isBroadcastingRunning) return
        sendEvent(CameraEvent.StartBroadcastingButtonClicked)
        sendEvent(CameraEvent.SetTimerView(true))
        sendEvent(CameraEvent.EnableCaptureButton(true))
    }

    /**
     * The running flag is left set; it is cleared only in onFinishBroadcastingAnimationEnded.
     */
    private fun stopBroadcastingButtonClicked() {
        setChatFragmentActive(false)
        sendEvent(CameraEvent.StopBroadcastingButtonClicked)
        sendEvent(CameraEvent.SetTimerView(false))
        sendEvent(CameraEvent.ShowRotatePhoneAnimation(false))
        sendEvent(CameraEvent.EnableCaptureButton(false))
    }

    /**
     * Used when the stop is forced (pause, blacklist, event over), so it leaves chat and the
     * capture button as they are.
     */
    private fun finishBroadcastingWithoutAnimation() {
        sendEvent(CameraEvent.StopBroadcastingWithoutAnimation)
        sendEvent(CameraEvent.SetTimerView(false))
    }

    /**
     * Clears the running flag and then works out the duration, e.g. started at 10_000 and ended at
     * 70_000 gives 60_000 ms, before queueing the handler service and detaching listeners.
     */
    fun onFinishBroadcastingAnimationEnded() {
        isBroadcastingRunning = false
        checkForOrientationBehaviour()
        setChatFragmentActive(true)
        val duration = System.currentTimeMillis() - recordingStartMillis
        broadcastingRepository.queueBroadcastHandlerService(eventId, broadcastId, duration)
        removeFirebaseListeners()
    }

    private fun showStreamRemovedByBlacklistDialog() {
        setChatFragmentActive(false)
        sendEvent(CameraEvent.ShowStreamRemovedByBlacklistDialog)
    }

    private fun showEventOverDialog() {
        setChatFragmentActive(false)
        sendEvent(CameraEvent.ShowEventOverDialog)
    }

    private fun showBadConnectionDialog() {
        setChatFragmentActive(false)
        sendEvent(CameraEvent.ShowBadConnectionDialog)
    }

    private fun onMajorFailure() {
        sendEvent(CameraEvent.OnMajorFailure)
    }

    /**
     * Launching a coroutine lets non-suspending callers send into the rendezvous channel.
     */
    private fun sendEvent(event: CameraEvent) {
        viewModelScope.launch {
            _fragmentChannel.send(event)
        }
    }

    /**
     * Uses the same "broadcasts" and "events" paths as addFirebaseListener; eventId is read again
     * from broadcastModel.
     */
    private fun removeFirebaseListeners() {
        if (broadcastBlacklistListener != null && broadcastId != null) {
            broadcastingRepository.firebaseDatabaseRef
                .child("broadcasts")
                .child(broadcastId!!)
                .removeEventListener(broadcastBlacklistListener!!)
        }

        if (eventOverListener != null && eventId != null) {
            broadcastingRepository.firebaseDatabaseRef
                .child("events")
                .child(eventId!!)
                .removeEventListener(eventOverListener!!)
        }
    }


    fun onNetworkEventReceived(event: NetworkMonitorEvent.OnNetworkEvent) {
        // Only loss of connection acts; getting the connection back does nothing here.
        if (!event.isNetworkAvailable) {
            showBadConnectionDialog()
        }
    }

    /**
     * Leaving the screen ends a running broadcast at once, without the stop animation.
     */
    fun onFragmentPause() {
        if (isBroadcastingRunning) {
            finishBroadcastingWithoutAnimation()
        }
    }

    fun onBadConnectionDialogPositiveButtonClicked() {
        if (!isBroadcastingRunning) {
            startBroadcastingButtonClicked()
        }
    }

    /**
     * Posted on the default EventBus so a chat screen outside this ViewModel can turn itself on or
     * off.
     */
    private fun setChatFragmentActive(isActive: Boolean) {
        SnappLog.log("VelvatraCameraViewModel-> setChatFragmentActive: isActive: $isActive")
        EventBus.getDefault().post(StreamCameraEvent.ChatActive(isActive))
    }

    /**
     * Returns an existing folder as is. mkdir creates a single level, and a failure returns null.
     */
    private fun getBroadcastFolder(folderName: String): File? {
        val filesDir = context.filesDir
        val broadcastFolder = File("${filesDir?.absolutePath}/$folderName")
        if (broadcastFolder.exists()) {
            return broadcastFolder
        }
        return if (!broadcastFolder.mkdir()) {
            null
        } else broadcastFolder
    }

    /**
     * Events without fields are matched by equality and those with data by type; all three final
     * speed-test outcomes mark the result as received before they are handled.
     */
    fun onUploadingSpeedEvent(event: UploadingSpeedEvent) {

        SnappLog.log("VelvatraCameraViewModel-> onUploadingSpeedEvent-> Event: $event")

        if (event == UploadingSpeedEvent.OnPingTestRunning) {
            onPingTestRunning()
            showInternetSpeedAnimation()
        } else if (event ==  UploadingSpeedEvent.OnPingTestFailed) {
            onPingTestFailed()
        } else if (event is UploadingSpeedEvent.OnPingTestFinished) {
            onPingTestFinished(event)
        } else if (event is UploadingSpeedEvent.OnSpeedTestRunning) {
            showInternetSpeedAnimation()
        } else if (event == UploadingSpeedEvent.OnSpeedTestFailed) {
            isSpeedTestResultReceived = true
            onSpeedTestFailed()
        } else if (event is UploadingSpeedEvent.OnSpeedTestFinished) {
            isSpeedTestResultReceived = true
            doWhenSpeedTestFinishedSuccessfully(event.videoEncodingBitRate)
        } else if (event == UploadingSpeedEvent.OnSpeedTestCanceled) {
            isSpeedTestResultReceived = true
            onSpeedTestFailed()
        }
    }

    /**
     * The orientation check runs before the bitrate event is sent, so capture can be enabled
     * before the fragment applies the bitrate.
     */
    private fun doWhenSpeedTestFinishedSuccessfully(videoEncodingBitRate: Int) {
        setChatFragmentActive(true)
        hideInternetSpeedAnimation()
        checkForOrientationBehaviour()
        sendEvent(CameraEvent.VideoBitrateResultReceived(videoEncodingBitRate))
    }

    private fun hideInternetSpeedAnimation() {
        sendEvent(CameraEvent.ShowInternetSpeedAnimation(false))
    }

    private fun showInternetSpeedAnimation() {
        sendEvent(CameraEvent.ShowInternetSpeedAnimation(true))
    }

    /**
     * Each listener is attached only when its id is non-empty, so an empty eventId leaves
     * eventOverListener null and nothing to remove.
     */
    private fun addFirebaseListener() {
        if (!broadcastId.isNullOrEmpty()) {
            broadcastBlacklistListener = broadcastingRepository.firebaseDatabaseRef
                .child("broadcasts")
                .child(broadcastId!!)
                .addValueEventListener(object : ValueEventListener {
                    override fun onCancelled(error: DatabaseError) {}
                    override fun onDataChange(broadcast: DataSnapshot) {
                        if (broadcast.exists()) {
                            if (broadcast.child("blacklisted").value != null) {
                                val isBlacklisted = broadcast.child("blacklisted").value as Boolean
                                if (isBlacklisted && isBroadcastingRunning) {
                                    showStreamRemovedByBlacklistDialog()
                                    finishBroadcastingWithoutAnimation()
                                }
                            }
                        }
                        // A network error reported on the broadcast node opens the dialog even
                        // when no broadcast is running.
                        if (broadcast.exists()) {
                            if (broadcast.child("error").value != null) {
                                val error = broadcast.child("error").value as String?
                                if (error != null && error == NETWORK_ERROR) {
                                    showBadConnectionDialog()
                                }
                            }
                        }
                    }
                })
        }
        if (!eventId.isNullOrEmpty()) {
            eventOverListener = broadcastingRepository.firebaseDatabaseRef
                .child("events")
                .child(eventId!!)
                .addValueEventListener(object : ValueEventListener {
                    override fun onCancelled(databaseError: DatabaseError) {}
                    override fun onDataChange(event: DataSnapshot) {
                        // Only an explicit isActive of true keeps the broadcast going; a missing
                        // node, a missing flag or false is treated as the event being over.
                        if (event.exists() && event.child("isActive").value != null) {
                            if (event.child("isActive").value as Boolean) {
                                return
                            }
                        }
                        if (isBroadcastingRunning) {
                            showEventOverDialog()
                            finishBroadcastingWithoutAnimation()
                        }
                    }
                })
        }
    }

    /**
     * Detaches any Firebase listeners that are still attached and releases CameraViewHelper when
     * the ViewModel is destroyed.
     */
    override fun onCleared() {
        super.onCleared()
        removeFirebaseListeners()
        CameraViewHelper.destroy()
    }
}
