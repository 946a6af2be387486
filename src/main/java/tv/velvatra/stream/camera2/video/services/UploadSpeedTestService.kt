/*
 * Runs as a foreground service that picks the nearest streaming server by ping, measures upload
 * bandwidth and turns that bandwidth into a video bitrate. A start goes through startService, and
 * then onStartCommand reads the intent extras. It either replays cached results or launches a
 * 60-second service timeout and the ping test. The ping test collects server lists from
 * BroadcastingRepository, saves the fastest server in preferences and, when a speed test is
 * needed, uploads 1 MB chunks to Firebase Storage one after another. An 8-second timer or the
 * twelfth finished chunk ends the upload, and the bytes sent are scaled to a bitrate band that is
 * saved to preferences and posted on the default EventBus like every other stage's progress.
 */
package tv.velvatra.stream.camera2.video.services

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import com.google.gson.Gson
import io.sentry.Sentry
import java.io.IOException
import java.net.InetAddress
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import pub.devrel.easypermissions.EasyPermissions
import tv.velvatra.stream.camera2.video.R
import tv.velvatra.stream.camera2.video.pojos.StreamingServerModel
import tv.velvatra.stream.camera2.video.pojos.UploadingSpeedEvent
import tv.velvatra.stream.camera2.video.repositories.BroadcastingRepository
import tv.velvatra.stream.camera2.video.utils.Utils
import tv.velvatra.stream.firebase.FirebaseInstanceSingleton
import tv.velvatra.stream.firebase.api.ResultItem
import tv.velvatra.stream.firebase.managers.VelvatraEventSettingsManager
import tv.velvatra.stream.firebase.sharedPrefs.PreferencesHelper
import tv.velvatra.stream.firebase.utils.NotificationChannelHelper
import tv.velvatra.stream.firebase.utils.SnappLog

/**
 * Extends LifecycleService so the ping coroutine runs in lifecycleScope, while the two timers use
 * their own Main scopes that killService cancels by hand.
 */
class UploadSpeedTestService : LifecycleService() {

    /**
     * Built with the service as its context; the ping test collects its server flow and the
     * finished test reports the bandwidth through it.
     */
    private val broadcastingRepository = BroadcastingRepository(this)
    /**
     * Both ids come from the start intent; reporterId names the storage folder for chunk uploads
     * and affiliateId goes with the bandwidth report.
     */
    private var reporterId: String? = null
    private var affiliateId: String? = null
    /**
     * Must be set by getBundleData before either lazy flag below is first read, because each lazy
     * value is fixed on its first access.
     */
    private var isForceStart = false

    /**
     * True when forced or when the preference asks for a new upload speed test; it decides whether
     * the ping test goes on to the upload.
     */
    private val isNeedSpeedTest: Boolean by lazy {
        val isNeedToStartUploadSpeedTest =
            PreferencesHelper.getInstance(this).isNeedToStartUploadSpeedTest()
        if (isForceStart) {
            true
        } else {
            isNeedToStartUploadSpeedTest
        }
    }

    /**
     * True when forced or when no streaming server is stored yet, e.g. a null or empty stored
     * string means the ping test must pick one.
     */
    private val isNeedPingTest: Boolean by lazy {
        val streamingServerStr =
            PreferencesHelper.getInstance(applicationContext).streamingServerStr
        if (isForceStart) {
            true
        } else {
            streamingServerStr.isNullOrEmpty()
        }
    }

    /**
     * Counts finished 1 MB chunks; it also names the next chunk file and selects the start and
     * early-finish branches in uploadFileWithIntervals.
     */
    private var uploadChunkLoopIndex = 0
    private var uploadTask: UploadTask? = null
    /**
     * Set once by doAfterUploadTestFinishedSuccessfully so the timer and the twelfth chunk cannot
     * both finish the test, and so later success callbacks stop chaining uploads.
     */
    private var speedTestFinished = false
    /**
     * Two separate scopes let the upload timer and the 60-second service timer be cancelled on
     * their own; a cancelled scope cannot launch again, so each serves one service instance.
     */
    private val serviceTimeoutScope = CoroutineScope(Dispatchers.Main)
    private val uploadTestScope = CoroutineScope(Dispatchers.Main)

    override fun onCreate() {
        super.onCreate()
        // isServiceRunning then blocks startService from sending another start until killService
        // clears it.
        startForeground()
        isServiceRunning = true
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        // Goes foreground before any early return, since a service launched with
        // startForegroundService must call startForeground promptly even if it stops at once.
        startForeground()
        // A start with no extras has no reporter data to work with, so the service stops without
        // testing.
        if (intent == null || intent.extras == null) {
            killService()
            return START_NOT_STICKY
        }
        // Must run before isSpeedTestNecessary, which reads the lazy flags that depend on
        // isForceStart.
        getBundleData(intent)

        val isSpeedTestNecessary = isSpeedTestNecessary()
        if (!isSpeedTestNecessary) {
            killService()
            return START_NOT_STICKY
        }
        initServiceForSpeedTest()
        return START_NOT_STICKY
    }

    private fun getBundleData(intent: Intent) {
        reporterId = intent.extras?.getString("reporterId")
        affiliateId = intent.extras?.getString("affiliateId")
        // getBoolean returns false when the key is absent; the elvis covers a null extras bundle.
        isForceStart = intent.extras?.getBoolean("isForceStart") ?: false
    }

    /**
     * Arms the 60-second timeout first so a stalled ping or upload still ends the service.
     */
    private fun initServiceForSpeedTest() {
        startServiceTimeout()
        startForeground()
        startStreamingServerByPingTest()
    }

    /**
     * Returns false only when neither test is needed and both cached results exist; it then
     * replays the cached server and speed results as events, so listeners get the events a full
     * run would post. If the stored server JSON cannot be parsed it returns true so a fresh test
     * runs; if parsing gives null, only the finished event is posted.
     */
    private fun isSpeedTestNecessary(): Boolean {
        val speedTestVideoEncodingBitRate =
            PreferencesHelper.getInstance(applicationContext).getSpeedTestVideoEncodingBitRate()
        val speedTestBandwidthSpeed =
            PreferencesHelper.getInstance(applicationContext).getSpeedTestBandwidthSpeed()
        val streamingServerStr = PreferencesHelper.getInstance(applicationContext).streamingServerStr
        if (!isNeedPingTest && !isNeedSpeedTest && speedTestVideoEncodingBitRate != null && speedTestBandwidthSpeed != null) {
            SnappLog.log("UploadSpeedTestService-> isSpeedTestNecessary-> KILL SERVICE the user already did an upload speed test earlier")
            val gson = Gson()
            val streamServer: StreamingServerModel? = try {
                gson.fromJson(streamingServerStr, StreamingServerModel::class.java)
            } catch (ex: Exception) {
                SnappLog.log("UploadSpeedTestService-> isSpeedTestNecessary-> ERROR: ${ex.message}")
                return true
            }
            if (streamServer != null) {
                SnappLog.log("UploadSpeedTestService-> isSpeedTestNecessary-> streamServer: ${streamServer.speedTestServer}")
                EventBus.getDefault().post(UploadingSpeedEvent.OnPingTestFinished(isNeedSpeedTest, streamServer))
            }
            // Posts the cached bitrate and bandwidth with a null description and zero bytes
            // transferred.
            EventBus.getDefault()
                .post(UploadingSpeedEvent.OnSpeedTestFinished(speedTestVideoEncodingBitRate, null, speedTestBandwidthSpeed, 0L))
            return false
        }
        return true
    }

    /**
     * Collects on Dispatchers.IO because startPinging blocks on each reachability probe, up to
     * about a second per try and three tries per server. Loading and NetworkError emissions are
     * ignored, leaving the service to wait for a later emission or the service timeout.
     */
    private fun startStreamingServerByPingTest() {
        EventBus.getDefault().post(UploadingSpeedEvent.OnPingTestRunning)

        lifecycleScope.launch(Dispatchers.IO) {
            SnappLog.log("UploadSpeedTestService-> startStreamingServerFlow-> starting point")
            broadcastingRepository.getStreamServerCallback().collect {
                when (it) {
                    is ResultItem.Failure -> {
                        SnappLog.log("UploadSpeedTestService-> startStreamingServerFlow-> ResultItem.Failure -> error: ${it.errorMessage}")
                        EventBus.getDefault().post(UploadingSpeedEvent.OnPingTestFailed)
                        killService()
                    }
                    is ResultItem.Success -> {
                        SnappLog.log("UploadSpeedTestService-> startStreamingServerByPingTest-> ResultItem.Success ->  ${it.data}")
                        val servers = it.data
                        if (servers.isNullOrEmpty()) {
                            EventBus.getDefault().post(UploadingSpeedEvent.OnPingTestFailed)
                            killService()
                            return@collect
                        }
                        // -1 marks that no server has been taken yet; startPinging also returns -1
                        // for a host it never reached.
                        var bestPing: Long = -1
                        var closestServer: StreamingServerModel? = null
                        for (streamingServer in servers) {

                            SnappLog.log("UploadSpeedTestService-> startStreamingServerByPingTest-> streamingServer ->  ${streamingServer.streamingServer}")

                            // A server with a null address is skipped without pinging.
                            val ping = startPinging(streamingServer.streamingServer ?: continue)
                            // take the first server, then only a reachable one with a strictly lower ping
                            if (bestPing < 0 || (ping in 1 until bestPing)) {
                                // Example: pings of -1, 80 and 45 take the first server, replace
                                // it with the second because bestPing is still negative, then take
                                // the third because 45 is in 1 until 80.
                                bestPing = ping
                                closestServer = streamingServer
                            }
                        }
                        // Null only when every server had a null address, since the first pinged
                        // server is always taken.
                        if (closestServer == null) {
                            EventBus.getDefault().post(UploadingSpeedEvent.OnPingTestFailed)
                            killService()
                            return@collect
                        }

                        val gson = Gson()
                        val json = gson.toJson(closestServer)
                        // Saving the chosen server lets isSpeedTestNecessary later skip the ping
                        // test and replay this server when the flags allow.
                        PreferencesHelper.getInstance(applicationContext).saveStreamingServer(json)
                        SnappLog.log("UploadSpeedTestService-> startStreamingServerByPingTest-> closestServer: ${closestServer.speedTestServer}")
                        EventBus.getDefault().post(UploadingSpeedEvent.OnPingTestFinished(isNeedSpeedTest, closestServer))
                        // isNeedSpeedTest was fixed at first read, so the same value goes into the
                        // event and chooses the branch.
                        if (isNeedSpeedTest) {
                            startUploadingSpeedTest(closestServer)
                        } else {
                            killService()
                        }
                    }

                    is ResultItem.Loading, ResultItem.NetworkError -> Unit
                }
            }
        }
    }

    /**
     * Returns the shortest round trip in milliseconds among MAX_PING_TRY probes with a 1000 ms
     * timeout, or -1 when none reached the host. Example: tries of 120 ms, unreachable and 95 ms
     * return 95. An IOException, such as a failed name lookup, is sent to Sentry and counts as a
     * failed try.
     */
    private fun startPinging(streamingServer: String): Long {
        var bestPing: Long = -1
        for (i in 0 until MAX_PING_TRY) {
            try {
                val start = System.currentTimeMillis()
                val isReachable = InetAddress.getByName(streamingServer).isReachable(1000)
                val end = System.currentTimeMillis()
                if (isReachable) {
                    if (bestPing < 0 || end - start < bestPing) {
                        bestPing = end - start
                    }
                }
            } catch (e: IOException) {
                Sentry.captureException(e)
                e.printStackTrace()
            }
        }
        return bestPing
    }

    /**
     * Resets the chunk counter so the timer starts again on chunk 0; chunks go under
     * speedTest/<reporterId> in the bucket named by the server, with null-reporter when no
     * reporterId came in.
     */
    private fun startUploadingSpeedTest(streamingServer: StreamingServerModel) {
        EventBus.getDefault().post(UploadingSpeedEvent.OnSpeedTestRunning)

        uploadChunkLoopIndex = 0

        val storageRef = FirebaseStorage.getInstance(
            FirebaseInstanceSingleton.getInstance(this).app,
            "gs://${Utils.getStorageBucketName(streamingServer.storageBucket)}"
        ).reference.child("speedTest").child(reporterId ?: "null-reporter")

        uploadFileWithIntervals(storageRef)
    }

    /**
     * Uploads one 1 MB chunk of zero bytes and, on its success, calls itself for the next, so one
     * chunk is in flight at a time. Chunk 0 also starts the UPLOAD_TEST_TIMEOUT timer; reaching
     * MAX_FILES_TO_UPLOAD_IN_CHUNKS ends the test early without uploading.
     */
    private fun uploadFileWithIntervals(storageRef: StorageReference) {
        SnappLog.log("UploadSpeedTestService-> uploadChunkLoop: $uploadChunkLoopIndex")

        when (uploadChunkLoopIndex) {
            0 -> {
                SnappLog.log("UploadSpeedTestService-> UPLOADING TIME OUT BEGAN")
                // Runs on Main through uploadTestScope; when the 8 seconds pass, whatever was sent
                // so far becomes the result.
                uploadTestScope.launch {
                    delay(UPLOAD_TEST_TIMEOUT)
                    SnappLog.log("UploadSpeedTestService-> doWhenUploadedItemProgress -> TIMEOUT FINISHED")
                    doAfterUploadTestFinishedSuccessfully()
                }
            }
            MAX_FILES_TO_UPLOAD_IN_CHUNKS -> { //12 MB uploaded in chunks
                SnappLog.log("UploadSpeedTestService-> doWhenUploadedItemProgress -> MAX_FILES_TO_UPLOAD_IN_CHUNKS - FINISH THE TEST EARLY")
                doAfterUploadTestFinishedSuccessfully(true)
                return
            }
        }
        //1 MB
        val content = ByteArray(FILE_SIZE_1MB)
        // uploadTask holds the current chunk so doAfterUploadTestFinishedSuccessfully and
        // killService can cancel it and read its partial bytes.
        uploadTask = storageRef.child("speedTestFile_$uploadChunkLoopIndex").putBytes(content).apply {
            addOnFailureListener { exception ->
                SnappLog.log("UploadSpeedTestService-> startUploadingSpeedTest -> FailureListener: ${exception.message} ")
                // A failed chunk ends the whole test; no further chunk is attempted.
                uploadTask!!.cancel()
                EventBus.getDefault().post(UploadingSpeedEvent.OnSpeedTestFailed)
                killService()
            }.addOnSuccessListener {
                SnappLog.log("UploadSpeedTestService-> uploadFileWithIntervals -> SuccessListener Upload chunk: $uploadChunkLoopIndex success")
                // The count goes up before the finished check, so a chunk landing after the test
                // ended still counts but starts no new upload.
                uploadChunkLoopIndex++
                if (speedTestFinished) {
                    SnappLog.log("UploadSpeedTestService-> uploadFileWithIntervals -> BUG PREVENTED: speed test finished!")
                    return@addOnSuccessListener
                }
                //UPLOAD NEXT FILE
                uploadFileWithIntervals(storageRef)
            }.addOnProgressListener {
                doWhenUploadedItemProgress(it)
            }.addOnCanceledListener {
                SnappLog.log("UploadSpeedTestService-> uploadFileWithIntervals -> UPLOAD CANCEL!")
                EventBus.getDefault().post(UploadingSpeedEvent.OnSpeedTestCanceled)
            }
        }
    }

    /**
     * Posts OnSpeedTestRunning on each progress update while the test runs; a zero total byte
     * count returns first so the Long division cannot divide by zero.
     */
    private fun doWhenUploadedItemProgress(snapshot: UploadTask.TaskSnapshot) {
        if (snapshot.totalByteCount == 0L) return
        val uploadProgress = snapshot.bytesTransferred / snapshot.totalByteCount
        if (!speedTestFinished) {
            EventBus.getDefault().post(UploadingSpeedEvent.OnSpeedTestRunning)
        }
    }

    /**
     * Creates the channel before building the notification because on Android O and later a
     * notification needs an existing channel; below O the priority is set on the builder since
     * channels do not exist there. Calling it again reposts the same NOTIFICATION_ID.
     */
    private fun startForeground() {
        NotificationChannelHelper.createNotificationsChannel(applicationContext)

        val builder: NotificationCompat.Builder =
            NotificationCompat.Builder(this, NotificationChannelHelper.SERVICE_CHANNEL_ID)
                .setSmallIcon(applicationContext.applicationInfo.icon)
                .setContentTitle(getString(R.string.velvatra_push_upload_speed_title))
                .setContentText(getString(R.string.velvatra_push_upload_speed_message)).setAutoCancel(true).setOngoing(true).setCategory(Notification.CATEGORY_SERVICE)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setPriority(Notification.PRIORITY_LOW)
        }
        startForeground(NOTIFICATION_ID, builder.build())
    }

    /**
     * Ends the service after SERVICE_TIMEOUT, 60 seconds, whichever stage is running.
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
     * Finishes the test once, from either the timer or the early-finish branch, and turns the
     * bytes sent into a bitrate band. It cancels the timer scope and the current chunk before
     * reading that chunk's snapshot, and posts DEFAULT_VIDEO_BITRATE without saving anything when
     * there is no upload task.
     */
    private fun doAfterUploadTestFinishedSuccessfully(isExcellentQuality: Boolean = false) {
        if (speedTestFinished) {
            SnappLog.log("UploadSpeedTestService-> doAfterUploadTestFinishedSuccessfully->  BUG PREVENTED: speed test finished!")
            return
        }
        speedTestFinished = true
        // When called from the timer coroutine this cancels its own scope, but the rest of the
        // method has no suspension point, so it still runs to the end.
        uploadTestScope.cancel()
        uploadTask?.cancel()
        val taskSnapshot = uploadTask?.snapshot
        if (taskSnapshot == null) {
            EventBus.getDefault().post(UploadingSpeedEvent.OnSpeedTestFinished(DEFAULT_VIDEO_BITRATE))
            return
        }
        // Completed chunks plus the partial bytes of the current one. Example: 3 chunks done and
        // 524,288 bytes into the 4th gives 3 * 1,048,576 + 524,288 = 3,670,016. An early finish
        // comes after the last chunk completed, which the completed count already holds.
        val bytesTransferred = (if (isExcellentQuality) 0L else taskSnapshot.bytesTransferred) + (uploadChunkLoopIndex * FILE_SIZE_1MB)
        SnappLog.log("UploadSpeedTestService-------------------------------------------------------------------------->")
        SnappLog.log("UploadSpeedTestService-> doAfterUploadTestFinishedSuccessfully: bytesTransferred: $bytesTransferred ")

        // Bytes per second over the fixed 8-second window, times 8 for bits, in integer division.
        // Continuing the example above, 3,670,016 / 8 * 8 gives 3,670,016 bits per second.
        val bandwidthSpeedInBits = bytesTransferred / (UPLOAD_TEST_TIMEOUT / 1000) * 8 //in seconds

        // Example: 3,670,016 * 0.90 = 3,303,014.4, rounded to 3,303,014.
        val reducedBandwidthSpeedInBits = (bandwidthSpeedInBits * REDUCE_SPEED_TEST_RESULT_BY).roundToInt()

        SnappLog.log("UploadSpeedTestService-> doAfterUploadTestFinishedSuccessfully-> bandwidthSpeedScoreInBits: $reducedBandwidthSpeedInBits")
        SnappLog.log("UploadSpeedTestService-> doAfterUploadTestFinishedSuccessfully-> maxReporterBitrate: $maxReporterBitrate")
        // Compares bits per second against maxReporterBitrate before the value is scaled down to
        // thousands.
        val isNeedToOverrideSpeedTestResult = checkIfNeedToOverrideSpeedTestResult(reducedBandwidthSpeedInBits)
        SnappLog.log("UploadSpeedTestService-> doAfterUploadTestFinishedSuccessfully-> isNeedToOverrideSpeedTestResult: $isNeedToOverrideSpeedTestResult")
        // Score in thousands of bits per second; 3,303,014 gives 3303.
        var bandwidthSpeedScoreOptimized: Int = (reducedBandwidthSpeedInBits / 1000)

        SnappLog.log("UploadSpeedTestService-> doAfterUploadTestFinishedSuccessfully-> bandwidthSpeedScoreOptimized: $bandwidthSpeedScoreOptimized")
        if (isNeedToOverrideSpeedTestResult) {
            SnappLog.log("UploadSpeedTestService-> doAfterUploadTestFinishedSuccessfully-> BITRATE LIMIT!!! bitrate limit is: $maxReporterBitrate")

            // A limit under 500,000 forces a score of 0, which lands in the worst band; otherwise
            // the limit replaces the score. Example: a limit of 2,000,000 turns 3303 into 2000,
            // which maps to BAD_VIDEO_BITRATE.
            if (maxReporterBitrate < 500000) {
                SnappLog.log("UploadSpeedTestService-> doAfterUploadTestFinishedSuccessfully-> BITRATE LIMIT!!! maxReporterBitrate is too low! setting as default low!")
                bandwidthSpeedScoreOptimized = 0
            } else {
                bandwidthSpeedScoreOptimized = maxReporterBitrate.toInt() / 1000
            }
            SnappLog.log("UploadSpeedTestService-> doAfterUploadTestFinishedSuccessfully-> bandwidthSpeedScoreOptimized after change: $bandwidthSpeedScoreOptimized")
        } else {
            SnappLog.log("UploadSpeedTestService-> doAfterUploadTestFinishedSuccessfully-> Speed test not effected by max reporter limit")
        }

        // Maps the score in 500-wide bands to the bitrate at each band's lower edge, e.g. 3303 in
        // 3001..3500 picks GOOD_VIDEO_BITRATE at 3,000,000. An early finish without a limit
        // override gives EXCELLENT whatever the score, and scores above 5000 also fall to
        // EXCELLENT rather than TOP_CLASS.
        val result = when {
            (isExcellentQuality && (isNeedToOverrideSpeedTestResult.not())) -> {
                EOptimizedBitrateType.EXCELLENT_VIDEO_BITRATE
            }
            bandwidthSpeedScoreOptimized < 0 -> {
                SnappLog.log("UploadSpeedTestService-> doAfterUploadTestFinishedSuccessfully-> bandwidthSpeedScoreOptimized LESS THEN 0!! something is wrong")
                EOptimizedBitrateType.WORST_VIDEO_BITRATE
            }
            bandwidthSpeedScoreOptimized in 0..1000 -> {
                SnappLog.log("UploadSpeedTestService-> doAfterUploadTestFinishedSuccessfully: worst quality")
                EOptimizedBitrateType.WORST_VIDEO_BITRATE
            }
            bandwidthSpeedScoreOptimized in 1001..1500 -> {
                SnappLog.log("UploadSpeedTestService-> doAfterUploadTestFinishedSuccessfully: Vary bad quality")
                EOptimizedBitrateType.VERY_BAD_VIDEO_BITRATE
            }
            bandwidthSpeedScoreOptimized in 1501..2000 -> {
                SnappLog.log("UploadSpeedTestService-> doAfterUploadTestFinishedSuccessfully: Bad quality")
                EOptimizedBitrateType.BAD_VIDEO_BITRATE
            }
            bandwidthSpeedScoreOptimized in 2001..2500 -> {
                SnappLog.log("UploadSpeedTestService-> doAfterUploadTestFinishedSuccessfully: OK quality")
                EOptimizedBitrateType.OK_VIDEO_BITRATE
            }
            bandwidthSpeedScoreOptimized in 2501..3000 -> {
                SnappLog.log("UploadSpeedTestService-> doAfterUploadTestFinishedSuccessfully: DEFAULT quality")
                EOptimizedBitrateType.DEFAULT_VIDEO_BITRATE
            }
            bandwidthSpeedScoreOptimized in 3001..3500 -> {
                SnappLog.log("UploadSpeedTestService-> doAfterUploadTestFinishedSuccessfully: Good quality")
                EOptimizedBitrateType.GOOD_VIDEO_BITRATE
            }
            bandwidthSpeedScoreOptimized in 3501..4000 -> {
                SnappLog.log("UploadSpeedTestService-> doAfterUploadTestFinishedSuccessfully: Very Good quality")
                EOptimizedBitrateType.VERY_GOOD_VIDEO_BITRATE
            }
            bandwidthSpeedScoreOptimized in 4001..4500 -> {
                SnappLog.log("UploadSpeedTestService-> doAfterUploadTestFinishedSuccessfully: Excellent quality")
                EOptimizedBitrateType.EXCELLENT_VIDEO_BITRATE
            }
            bandwidthSpeedScoreOptimized in 4501..5000 -> {
                SnappLog.log("UploadSpeedTestService-> doAfterUploadTestFinishedSuccessfully: Top class quality")
                EOptimizedBitrateType.TOP_CLASS_VIDEO_BITRATE
            }
            else -> {
                SnappLog.log("UploadSpeedTestService-> doAfterUploadTestFinishedSuccessfully: ???else??? EXCELLENT quality")
                EOptimizedBitrateType.EXCELLENT_VIDEO_BITRATE
            }
        }

        SnappLog.log("UploadSpeedTestService-------------------------------------------------------------------------->")

        SnappLog.logSentry("UploadSpeedTestService-> User bitrate is: ${result.readableBitrate}, quality desc: ${result.desc}")

        SnappLog.log("UploadSpeedTestService-> doAfterUploadTestFinishedSuccessfully: chosen bitrate: $result")
        // Stores and reports the reduced bits-per-second value, not the thousands score, next to
        // the chosen bitrate; this saved pair is what isSpeedTestNecessary later replays.
        broadcastingRepository.setReporterBandwidthSpeed(affiliateId, reducedBandwidthSpeedInBits)
        PreferencesHelper.getInstance(applicationContext).run {
            saveLastSpeedTestDateInMilliseconds()
            saveSpeedTestVideoEncodingBitRate(result.bitRate)
            saveSpeedTestBandwidthSpeed(reducedBandwidthSpeedInBits)
        }
        EventBus.getDefault().post(UploadingSpeedEvent.OnSpeedTestFinished(result.bitRate, result.desc, reducedBandwidthSpeedInBits, bytesTransferred))
        killService()
    }

    /**
     * Read on each access from VelvatraEventSettingsManager; a negative value turns the limit off
     * in checkIfNeedToOverrideSpeedTestResult.
     */
    private val maxReporterBitrate: Long
        get() {
            return VelvatraEventSettingsManager.maxReporterBitrate//bit
        }

    /**
     * True only when a limit of zero or more is set and the measured bits per second exceed it;
     * e.g. 3,303,014 against 2,000,000 is true.
     */
    private fun checkIfNeedToOverrideSpeedTestResult(bandwidthSpeedScore: Int): Boolean {
        return if (maxReporterBitrate < 0) {
            false
        } else bandwidthSpeedScore > maxReporterBitrate
    }

    /**
     * Reenters the foreground before stopping, cancels the current chunk and both timer scopes,
     * then removes the notification and clears isServiceRunning so startService accepts a new
     * start. It is reached from failure paths, the service timeout, a finished test and onDestroy.
     */
    private fun killService() {
        SnappLog.log("UploadSpeedTestService-> killService")
        startForeground()
        uploadTask?.cancel()
        serviceTimeoutScope.cancel()
        uploadTestScope.cancel()
        stopForeground(true)
        stopSelf()
        val notificationManager: NotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(NOTIFICATION_ID)
        isServiceRunning = false
    }

    /**
     * Routes system and stopService shutdowns through the same cleanup so timers and the upload do
     * not outlive the service.
     */
    override fun onDestroy() {
        SnappLog.log("UploadSpeedTestService-> onDestroy")
        killService()
        super.onDestroy()
    }

    /**
     * bitRate is in bits per second and is what gets saved and posted; readableBitrate goes to the
     * Sentry log, and desc to the log and the finished event.
     */
    enum class EOptimizedBitrateType(val bitRate: Int, val readableBitrate: String, val desc: String) {
        WORST_VIDEO_BITRATE(900000, "900 kb/s", "Worst"), VERY_BAD_VIDEO_BITRATE(1000000, "1,000 kb/s", "Very Bad"), BAD_VIDEO_BITRATE(1500000, "1,500 kb/s", "Bad"), OK_VIDEO_BITRATE(
            2000000,
            "2,000 kb/s",
            "OK"
        ),
        DEFAULT_VIDEO_BITRATE(2500000, "2,500 kb/s", "Default Speed"), GOOD_VIDEO_BITRATE(3000000, "3,000 kb/s", "Good"), VERY_GOOD_VIDEO_BITRATE(
            3500000,
            "3,500 kb/s",
            "Very Good"
        ),
        EXCELLENT_VIDEO_BITRATE(4000000, "4,000 kb/s", "Excellent"), TOP_CLASS_VIDEO_BITRATE(4500000, "4,500 kb/s", "Top Class"),
    }

    companion object {
        private const val REDUCE_SPEED_TEST_RESULT_BY = 0.90 // lowers the measured speed to leave headroom
        /**
         * Public, and posted when the test ends with no upload task to measure.
         */
        const val DEFAULT_VIDEO_BITRATE = 2500000//bit
        private const val SERVICE_TIMEOUT: Long = 60000
        /**
         * In milliseconds; UPLOAD_TEST_TIMEOUT / 1000 is also the divisor in the bandwidth
         * formula, so changing it changes the result scale as well as the window.
         */
        private const val UPLOAD_TEST_TIMEOUT: Long = 8000
        private const val MAX_PING_TRY = 3
        private const val FILE_SIZE_10MB = 10485760
        private const val FILE_SIZE_1MB = 1048576
        /**
         * With 1 MB chunks a finish at 12 means 12,582,912 bytes, which over 8 seconds works out
         * to 11,324,621 reduced bits per second.
         */
        private const val MAX_FILES_TO_UPLOAD_IN_CHUNKS = 12 //12 MB FILE
        private const val NOTIFICATION_ID = 741
        /**
         * Process-wide flag shared by all instances; set in onCreate and cleared in killService.
         */
        private var isServiceRunning = false

        /**
         * Ignores the call while a service is running and returns without starting when the
         * data-sync foreground permission is missing; otherwise it sends the ids and force flag as
         * extras through startForegroundService.
         */
        fun startService(
            context: Context,
            reporterId: String?, affiliateId: String?, isForceStart: Boolean = false
        ) {
            if (isServiceRunning) {
                SnappLog.log("UploadSpeedTestService-> startService: THE SERVICE IS RUNNING")
                return
            }
            if (!hasForegroundServiceDataSyncPermission(context.applicationContext)) return
            val intent = Intent(context, UploadSpeedTestService::class.java)
            intent.putExtra("reporterId", reporterId)
            intent.putExtra("affiliateId", affiliateId)
            intent.putExtra("isForceStart", isForceStart)
            ContextCompat.startForegroundService(context, intent)
        }

        private fun hasForegroundServiceDataSyncPermission(appContext: Context): Boolean {
            // FOREGROUND_SERVICE_DATA_SYNC exists only from Android 14, so older versions pass
            // without a check.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return true
            return EasyPermissions.hasPermissions(appContext, "android.permission.FOREGROUND_SERVICE_DATA_SYNC")
        }

        /**
         * A stop through the system leads to onDestroy, which runs killService.
         */
        fun stopService(context: Context) {
            SnappLog.log("UploadSpeedTestService-> stopService")
            val intent = Intent(context, UploadSpeedTestService::class.java)
            context.stopService(intent)
        }
    }
}
