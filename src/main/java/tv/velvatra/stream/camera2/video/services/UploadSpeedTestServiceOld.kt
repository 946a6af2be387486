/*
 * Runs a short-lived foreground service that picks the streaming server with the lowest ping and
 * then measures upload bandwidth by pushing a buffer to Firebase Storage, turning the result into
 * a video bitrate tier. The startService guard and the isServiceRunning flag allow one instance at
 * a time. When an intent has extras, initService arms a 60-second kill timer, posts the foreground
 * notification and starts the ping flow. The ping flow saves the chosen server and, when
 * isNeedSpeedTest is set, starts the upload, whose progress, success and timer callbacks all lead
 * into doAfterUploadTestTimeOutCompleted. Each stage posts an UploadingSpeedEvent on EventBus, and
 * the kill timer stops the service if no earlier path has.
 */
package tv.velvatra.stream.camera2.video.services

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.UploadTask
import com.google.gson.Gson
import io.sentry.Sentry
import java.io.IOException
import java.net.InetAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import tv.velvatra.stream.camera2.video.R
import tv.velvatra.stream.camera2.video.pojos.StreamingServerModel
import tv.velvatra.stream.camera2.video.pojos.UploadingSpeedEvent
import tv.velvatra.stream.camera2.video.repositories.BroadcastingRepository
import tv.velvatra.stream.camera2.video.utils.Utils
import tv.velvatra.stream.firebase.FirebaseInstanceSingleton
import tv.velvatra.stream.firebase.api.ResultItem
import tv.velvatra.stream.firebase.sharedPrefs.PreferencesHelper
import tv.velvatra.stream.firebase.utils.NotificationChannelHelper
import tv.velvatra.stream.firebase.utils.SnappLog

class UploadSpeedTestServiceOld : LifecycleService() {
    companion object {
        /**
         * Process-wide guard read by startService; it is set in onCreate and cleared in onDestroy,
         * so a second start while an instance exists is dropped.
         */
        private var isServiceRunning = false

        /**
         * Bitrate posted with OnSpeedTestFinished when there is no upload snapshot to measure.
         */
        const val DEFAULT_VIDEO_BITRATE = 2500000

        // timer time
        private const val SERVICE_TIMEOUT = 60000L

        /**
         * Milliseconds the upload may run before the transferred bytes are scored, counted from a
         * progress event that reports zero bytes.
         */
        private const val UPLOAD_TEST_TIMEOUT = 8000L

        /**
         * Shared by startForeground and the explicit cancel in killService, so both act on the
         * same notification.
         */
        private const val NOTIFICATION_ID = 741

        /**
         * Number of reachability probes per server in startPinging; the fastest reachable probe
         * counts.
         */
        private const val MAX_PING_TRY = 3

        // streaming video qualities
        private const val VERY_BAD_VIDEO_BITRATE = 700000

        private const val BAD_VIDEO_BITRATE = 1500000

        private const val OK_VIDEO_BITRATE = 2000000

        private const val GOOD_VIDEO_BITRATE = 3000000

        private const val VERY_GOOD_VIDEO_BITRATE = 3500000

        private const val EXCELLENT_VIDEO_BITRATE = 4000000

        /**
         * 10 MiB (10 × 1024 × 1024 bytes): reaching it ends the measurement early, and the
         * uploaded buffer is twice this size.
         */
        private const val FILE_SIZE_10MB = 10485760

        private const val TAG = "UploadSpeedServiceTag"

        /**
         * Both ids travel as extras; onStartCommand treats an intent with no extras as a request
         * to stop, so these extras are what let a run proceed.
         */
        fun startService(
            context: Context,
            reporterId: String?,
            affiliateId: String?,
        ) {
            if (isServiceRunning) {
                SnappLog.log("UploadSpeedTestServiceOld-> startServiceForImageUpload: THE SERVICE IS RUNNING")
                return
            }

            val uploadSpeedTestIntent = Intent(context, UploadSpeedTestServiceOld::class.java)
            uploadSpeedTestIntent.putExtra("reporterId", reporterId)
            uploadSpeedTestIntent.putExtra("affiliateId", affiliateId)
            context.startService(uploadSpeedTestIntent)
        }

        /**
         * Stopping leads to onDestroy, which runs killService and clears isServiceRunning.
         */
        fun stopService(context: Context) {
            SnappLog.log("UploadSpeedTestServiceOld-> stopService")

            val uploadSpeedTestIntent = Intent(context, UploadSpeedTestServiceOld::class.java)
            context.stopService(uploadSpeedTestIntent)
        }
    }

    // scope to make timer
    private val serviceTimeoutScope = CoroutineScope(Main)

    // scope for the upload test timer
    private val uploadTestScope = CoroutineScope(Main)

    /**
     * Supplies the server list flow and receives the measured bandwidth.
     */
    private val broadcastingRepository = BroadcastingRepository(this)

    private var reporterId: String? = null
    private var affiliateId: String? = null

    /**
     * Set once scoring has run; it blocks repeat scoring and stops progress callbacks from posting
     * further running events.
     */
    private var speedTestFinished = false

    private var isNeedPingTest = false

    /**
     * When true, the ping flow goes on to the upload test; otherwise the service stops after the
     * server is saved.
     */
    var isNeedSpeedTest = false

    // upload task to test speed
    private var uploadTask: UploadTask? = null

    override fun onCreate() {
        super.onCreate()

        isServiceRunning = true
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int,
    ): Int {
        super.onStartCommand(intent, flags, startId)

        // checkIfNeedToKillTheService returns false on every path, so any intent with extras
        // reaches initService.
        if (intent?.extras != null) {
            if (checkIfNeedToKillTheService()) {
                killService()
            } else {
                SnappLog.log("UploadSpeedTestServiceOld-------------------------------------------------------------------------->")
                SnappLog.log("UploadSpeedTestServiceOld-------------------------------------------------------------------------->")
                SnappLog.log("UploadSpeedTestServiceOld-------------------------------------------------------------------------->")
                SnappLog.log("UploadSpeedTestServiceOld--- OLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLDDD")
                SnappLog.log("UploadSpeedTestServiceOld-------------------------------------------------------------------------->")
                SnappLog.log("UploadSpeedTestServiceOld-------------------------------------------------------------------------->")

                initService(intent)
            }
        } else {
            // no extras were passed, nothing to do
            killService()
        }

        // START_NOT_STICKY: the system does not recreate the service after killing it, so a lost
        // run is dropped until startService is called again.
        return START_NOT_STICKY
    }

    /**
     * The ids are read first because the upload path and scoring use them, and the foreground
     * notification is posted before any network work begins.
     */
    private fun initService(intent: Intent) {
        reporterId = intent.extras?.getString("reporterId")
        affiliateId = intent.extras?.getString("affiliateId")

        startServiceTimeout() // to make sure service will be terminated after 60 seconds! no matter what

        createNotification() // keep the service in the foreground

        startStreamingServerByPingTest() // get servers
    }

    /**
     * Reads the saved server and the stored speed-test values, then sets both isNeedPingTest and
     * isNeedSpeedTest to true and returns false, whatever those values held.
     */
    private fun checkIfNeedToKillTheService(): Boolean {
        // no saved streaming server means a ping test is needed
        val streamingServerStr =
            PreferencesHelper
                .getInstance(applicationContext)
                .streamingServerStr

        if (streamingServerStr == null) {
            isNeedPingTest = true
        }

        val speedTestVideoEncodingBitRate =
            PreferencesHelper
                .getInstance(applicationContext)
                .getSpeedTestVideoEncodingBitRate()

        val speedTestBandwidthSpeed =
            PreferencesHelper
                .getInstance(applicationContext)
                .getSpeedTestBandwidthSpeed()

        if (PreferencesHelper.getInstance(this).isNeedToStartUploadSpeedTest()) {
            isNeedSpeedTest = true
        }

        isNeedSpeedTest = true
        isNeedPingTest = true

        return false
    }

    /**
     * Posts OnPingTestRunning, then collects the repository's server flow. A Failure only posts
     * OnPingTestFailed and leaves the service to the 60-second timer, while a null or empty list
     * also stops the service.
     */
    private fun startStreamingServerByPingTest() {
        EventBus.getDefault().post(UploadingSpeedEvent.OnPingTestRunning)

        lifecycleScope.launch {
            SnappLog.log("UploadSpeedTestServiceOld: startStreamingServerFlow-> starting point")

            broadcastingRepository.getStreamServerCallback().collect {
                if (it is ResultItem.Failure) {
                    SnappLog.log("UploadSpeedTestServiceOld: startStreamingServerFlow-> ResultItem.Failure -> error: ${it.errorMessage}")

                    EventBus.getDefault().post(UploadingSpeedEvent.OnPingTestFailed)
                } else if (it is ResultItem.Success) {
                    SnappLog.log("UploadSpeedTestServiceOld: startStreamingServerFlow-> ResultItem.Success ->  ${it.data}")

                    val streamingServers = it.data

                    if (streamingServers.isNullOrEmpty()) {
                        EventBus.getDefault().post(UploadingSpeedEvent.OnPingTestFailed)
                        killService()
                        return@collect
                    } else {
                        // Pinging blocks on reachability calls, so the loop runs on the IO
                        // dispatcher inside lifecycleScope, which is cancelled when the service is
                        // destroyed.
                        lifecycleScope.launch(IO) {
                            var lowestPingDelay: Long = -1
                            var closestServer: StreamingServerModel? = null
                            streamingServers.forEach { server ->
                                val ping = startPinging(server.streamingServer ?: return@forEach)
                                // The first server with an address is taken whatever its ping,
                                // even -1 for unreachable. A later server replaces it only while
                                // lowestPingDelay is still negative, or when its ping is from 1 to
                                // lowestPingDelay - 1. Example: pings -1, 40, 25 select the third
                                // server with 25; pings 40, -1 keep the first.
                                if (lowestPingDelay < 0 || (ping in 1 until lowestPingDelay)) {
                                    lowestPingDelay = ping
                                    closestServer = server
                                }
                            }
                            SnappLog.log("UploadSpeedTestServiceOld-> startStreamingServerFlow: closestServer: ${closestServer?.speedTestServer}")

                            // closestServer is null only when no server has a streamingServer
                            // address, because unreachable servers are still taken while
                            // lowestPingDelay stays -1.
                            if (closestServer == null) {
                                EventBus.getDefault().post(UploadingSpeedEvent.OnPingTestFailed)
                                killService()
                                return@launch
                            }

                            // Stored as JSON before OnPingTestFinished is posted, so listeners
                            // reacting to that event can read it from PreferencesHelper.
                            val closestServerJson = Gson().toJson(closestServer!!)
                            PreferencesHelper.getInstance(applicationContext).saveStreamingServer(closestServerJson)

                            EventBus.getDefault().post(UploadingSpeedEvent.OnPingTestFinished(isNeedSpeedTest, closestServer!!))

                            if (isNeedSpeedTest) { // if need to test upload speed start else finish
                                startUploadingSpeedTest(closestServer!!)
                            } else {
                                killService()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Probes the host MAX_PING_TRY times with a 1000 ms reachability timeout and returns the
     * shortest reachable probe in ms, or -1 if no probe reached it. An IOException counts as a
     * failed probe and is sent to Sentry. The timing includes the name lookup by getByName.
     * Example: probes of 120 ms, unreachable and 80 ms return 80.
     */
    suspend fun startPinging(streamingServer: String): Long {
        var lowestPing: Long = -1

        for (i in 0 until MAX_PING_TRY) {
            try {
                val pingStartTime = System.currentTimeMillis()
                val isReachable = InetAddress.getByName(streamingServer).isReachable(1000)
                val pingEndTime = System.currentTimeMillis()

                if (isReachable && (lowestPing < 0 || pingEndTime - pingStartTime < lowestPing)) {
                    lowestPing = pingEndTime - pingStartTime
                }

            } catch (err: IOException) {
                Sentry.captureException(err)
                err.printStackTrace()
            }
        }

        return lowestPing
    }

    /**
     * Uploads a zero-filled buffer of FILE_SIZE_10MB * 2 = 20,971,520 bytes to
     * speedTest/<reporterId>/speedTestFile in the bucket derived from the server's storageBucket,
     * with "null-reporter" as the id segment when reporterId is null. The buffer is larger than
     * the 10 MiB cutoff, so the size check can trigger scoring before success.
     */
    fun startUploadingSpeedTest(streamingServer: StreamingServerModel) {
        EventBus.getDefault().post(UploadingSpeedEvent.OnSpeedTestRunning)

        val dataArray = ByteArray(FILE_SIZE_10MB * 2)

        val storage =
            FirebaseStorage
                .getInstance(
                    FirebaseInstanceSingleton.getInstance(this).app,
                    "gs://${Utils.getStorageBucketName(streamingServer.storageBucket)}",
                )

        val videoStorageReference =
            storage.reference
                .child("speedTest")
                .child(reporterId ?: "null-reporter")
                .child("speedTestFile")

        // The task is kept in a field so that killService, the failure listener and scoring can
        // read its snapshot or cancel it.
        uploadTask = videoStorageReference.putBytes(dataArray)

        uploadTask!!
            .addOnFailureListener {
                SnappLog.log("UploadSpeedTestServiceOld-> startUploadingSpeedTest -> FailureListener: ${it.message} ")

                uploadTask!!.cancel()
                // A failed transfer is not measured: the upload timer is stopped
                uploadTestScope.cancel()

                EventBus.getDefault().post(UploadingSpeedEvent.OnSpeedTestFailed)
            }.addOnSuccessListener {
                SnappLog.log("UploadSpeedTestServiceOld-> startUploadingSpeedTest -> SuccessListener Upload success ")

                // A completed upload is scored at once with whatever bytes it sent.
                doAfterUploadTestTimeOutCompleted()
            }.addOnProgressListener {
                doWhenUploadedItemProgress(it)
            }.addOnCanceledListener {
                SnappLog.log("UploadSpeedTestServiceOld-> startUploadingSpeedTest -> UPLOAD CANCEL!: ")

                EventBus.getDefault().post(UploadingSpeedEvent.OnSpeedTestCanceled)
            }
    }

    /**
     * Runs for each progress snapshot: it starts the 8-second timer, triggers scoring past 10 MiB,
     * and posts OnSpeedTestRunning until speedTestFinished is set.
     */
    private fun doWhenUploadedItemProgress(snapshot: UploadTask.TaskSnapshot) {
        SnappLog.log("UploadSpeedTestServiceOld-> doWhenUploadedItemProgress -> snapshot.totalByteCount: ${snapshot.totalByteCount}")

        SnappLog.log("UploadSpeedTestServiceOld-> doWhenUploadedItemProgress -> snapshot.bytesTransferred: ${snapshot.bytesTransferred}")

        // first progress event: start the upload test timer and measure when it ends
        if (snapshot.bytesTransferred == 0L) {
            SnappLog.log("UploadSpeedTestServiceOld-> doWhenUploadedItemProgress -> UPLOAD TEST SCOPE BEGIN")
            // The timer runs on uploadTestScope, which both scoring and failure cancel, so a
            // trigger that arrives first stops the pending timer.
            uploadTestScope.launch {
                delay(UPLOAD_TEST_TIMEOUT)
                SnappLog.log("UploadSpeedTestServiceOld-> doWhenUploadedItemProgress -> TIMEOUT FINISHED")

                doAfterUploadTestTimeOutCompleted()
            }
        }

        // Example: at 10,485,760 of 20,971,520 bytes this fires; the speedTestFinished guard in
        // scoring makes later events above the threshold do nothing.
        if (snapshot.bytesTransferred >= FILE_SIZE_10MB) {
            SnappLog.log("UploadSpeedTestServiceOld-> doWhenUploadedItemProgress -> TRANSFER MORE THEN 10 MEGA! ")
            doAfterUploadTestTimeOutCompleted()
        }

        // Guards the ratio below against division by zero.
        if (snapshot.totalByteCount == 0L) return

        // Example: 5,242,880 of 20,971,520 bytes gives 0.25, logged as 25.0.
        val progress = ((1.0 * snapshot.bytesTransferred) / snapshot.totalByteCount)
        SnappLog.log("UploadSpeedTestServiceOld-> doWhenUploadedItemProgress -> Upload Progress: ${progress * 100}")

        if (speedTestFinished.not()) {
            EventBus.getDefault().post(UploadingSpeedEvent.OnSpeedTestRunning)
        }
    }

    /**
     * Builds an ongoing service notification on the helper's channel and promotes the service to
     * the foreground with it.
     */
    private fun createNotification() {
        NotificationChannelHelper.createNotificationsChannel(applicationContext)

        val builder =
            NotificationCompat.Builder(this, NotificationChannelHelper.SERVICE_CHANNEL_ID)

        builder.setSmallIcon(applicationContext.applicationInfo.icon)

        builder.setContentTitle(getString(R.string.velvatra_push_upload_speed_title))

        builder.setContentText(getString(R.string.velvatra_push_upload_speed_message))

        builder.setAutoCancel(true)
        builder.setOngoing(true)
        builder.setCategory(Notification.CATEGORY_SERVICE)

        // From Android O the channel's importance applies instead of the priority of each
        // notification, so priority is set only on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setPriority(NotificationCompat.PRIORITY_LOW)
        }

        val serverListNotification = builder.build()

        startForeground(NOTIFICATION_ID, serverListNotification)
    }

    /**
     * Launched on serviceTimeoutScope, which killService cancels, so a run that ends early does
     * not fire this timer later.
     */
    private fun startServiceTimeout() {
        serviceTimeoutScope.launch {
            delay(SERVICE_TIMEOUT)
            doAfterTimeOutCompleted()
        }
    }

    private fun doAfterTimeOutCompleted() {
        killService()
    }

    /**
     * Scores the upload from the bytes sent so far and maps the score to a bitrate tier. It then
     * reports the score to the repository, stores the date, bitrate and bandwidth in
     * PreferencesHelper, posts OnSpeedTestFinished and stops the service.
     */
    private fun doAfterUploadTestTimeOutCompleted() {
        // Only the first of the progress, timer and success calls scores and saves.
        if (speedTestFinished) return
        uploadTestScope.cancel()

        // Null only when no upload task exists; then the default bitrate is posted,
        // speedTestFinished stays false and the service is left to its timer.
        val uploadTaskSnapshot = uploadTask?.snapshot

        if (uploadTaskSnapshot == null) {
            EventBus.getDefault().post(UploadingSpeedEvent.OnSpeedTestFinished(DEFAULT_VIDEO_BITRATE))

            return
        }

        // Holds the bytes already transferred, not the task's total size.
        val totalByteCount = uploadTaskSnapshot.bytesTransferred

        SnappLog.log("UploadSpeedTestServiceOld-> doAfterUploadTestTimeOutCompleted: totalByteCount: $totalByteCount ")

        // Integer math divides bytes by 8, then 30, then 8, truncating at each step. Example:
        // 10,485,760 bytes become 1,310,720, then 43,690, then 5,461, which falls to the else
        // tier; 4,000,000 bytes become 500,000, then 16,666, then 2,083, the OK tier.
        val bandwidthSpeed = (((totalByteCount / 8) / 30) / 8).toInt()

        SnappLog.log("UploadSpeedTestServiceOld-> doAfterUploadTestTimeOutCompleted: bandwidthSpeed: $bandwidthSpeed ")

        // The first tier spans 0..1000 and each later tier adds 500; any value outside these
        // ranges, including everything above 4000, takes the else tier.
        val videoBitrateType =
            when {
                bandwidthSpeed in 0..1000 -> {
                    SnappLog.log("UploadSpeedTestServiceOld-> doAfterUploadTestTimeOutCompleted: worst quality")
                    UploadSpeedTestService.EOptimizedBitrateType.WORST_VIDEO_BITRATE
                }

                bandwidthSpeed in 1001..1500 -> {
                    SnappLog.log("UploadSpeedTestServiceOld-> doAfterUploadTestTimeOutCompleted: Vary bad quality")
                    UploadSpeedTestService.EOptimizedBitrateType.VERY_BAD_VIDEO_BITRATE
                }

                bandwidthSpeed in 1501..2000 -> {
                    SnappLog.log("UploadSpeedTestService-> doAfterUploadTestTimeOutCompleted: Bad quality")
                    UploadSpeedTestService.EOptimizedBitrateType.BAD_VIDEO_BITRATE
                }

                bandwidthSpeed in 2001..2500 -> {
                    SnappLog.log("UploadSpeedTestServiceOld-> doAfterUploadTestTimeOutCompleted: OK quality")
                    UploadSpeedTestService.EOptimizedBitrateType.OK_VIDEO_BITRATE
                }

                bandwidthSpeed in 2501..3000 -> {
                    SnappLog.log("UploadSpeedTestServiceOld-> doAfterUploadTestTimeOutCompleted: DEFAULT quality")
                    UploadSpeedTestService.EOptimizedBitrateType.DEFAULT_VIDEO_BITRATE
                }

                bandwidthSpeed in 3001..3500 -> {
                    SnappLog.log("UploadSpeedTestServiceOld-> doAfterUploadTestTimeOutCompleted: Good quality")
                    UploadSpeedTestService.EOptimizedBitrateType.GOOD_VIDEO_BITRATE
                }

                bandwidthSpeed in 3501..4000 -> {
                    SnappLog.log("UploadSpeedTestServiceOld-> doAfterUploadTestTimeOutCompleted: Very Good quality")
                    UploadSpeedTestService.EOptimizedBitrateType.VERY_GOOD_VIDEO_BITRATE
                }

                else -> {
                    SnappLog.log("UploadSpeedTestServiceOld-> doAfterUploadTestTimeOutCompleted: EXCELLENT quality")
                    UploadSpeedTestService.EOptimizedBitrateType.EXCELLENT_VIDEO_BITRATE
                }
            }

        SnappLog.log("UploadSpeedTestServiceOld-> doAfterUploadTestTimeOutCompleted: chosen bitrate: ${videoBitrateType} ")

        // report the measured bandwidth
        broadcastingRepository.setReporterBandwidthSpeed(affiliateId, bandwidthSpeed)

        // keep it
        PreferencesHelper
            .getInstance(this)
            .saveLastSpeedTestDateInMilliseconds()

        // The tier's bitRate and the raw bandwidth are stored next to the test time saved just
        // above.
        PreferencesHelper
            .getInstance(this)
            .saveSpeedTestVideoEncodingBitRate(videoBitrateType.bitRate)

        PreferencesHelper
            .getInstance(this)
            .saveSpeedTestBandwidthSpeed(bandwidthSpeed)

        // cancel upload task
        uploadTask?.cancel()

        // post data
        EventBus
            .getDefault()
            .post(UploadingSpeedEvent.OnSpeedTestFinished(videoBitrateType.bitRate,videoBitrateType.desc,bandwidthSpeed,totalByteCount))

        // Set only after the events are posted, just before the service stops.
        speedTestFinished = true
        killService()
    }

    /**
     * Cancels the upload and both timer scopes, leaves the foreground and stops the service. It is
     * reached from several paths and again from onDestroy, so each step must stay safe to repeat.
     */
    fun killService() {
        SnappLog.log("UploadSpeedTestServiceOld-> killService")

        // cancel upload task
        uploadTask?.cancel()

        // cancel timer scopes
        serviceTimeoutScope.cancel()
        uploadTestScope.cancel()

        // stopForeground(true) removes the notification along with the foreground state; the
        // cancel below also clears it by id.
        stopForeground(true)
        stopSelf()

        // also remove the notification
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(NOTIFICATION_ID)
    }

    override fun onDestroy() {
        SnappLog.log("UploadSpeedTestServiceOld-> : onDestroy")

        killService()

        // Cleared here rather than in killService, so startService stays blocked until the
        // instance is actually destroyed.
        isServiceRunning = false

        super.onDestroy()
    }
}
