/*
 * Runs the upload speed test services against the seeded streaming servers and reads their results
 * back from PreferencesHelper and the reporter document. Each test signs in through signIn first.
 * It then asks the SDK to start a service, runs the started service itself and waits until a video
 * bitrate is stored. The last test also listens on the default EventBus: a second, unforced
 * request must repeat the stored result without a new test, and a forced one must start over.
 */
package tv.velvatra.stream.camera2.video.services

import android.Manifest
import android.app.Application
import com.google.gson.Gson
import kotlin.math.roundToInt
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.velvatra.lib.VelvatraSDK
import tv.velvatra.lib.awaitUntil
import tv.velvatra.lib.newsConfig
import tv.velvatra.lib.reporterDocument
import tv.velvatra.lib.startSdkTest
import tv.velvatra.lib.velvatraBackend
import tv.velvatra.stream.camera2.video.pojos.StreamingServerModel
import tv.velvatra.stream.camera2.video.pojos.UploadingSpeedEvent
import tv.velvatra.stream.firebase.sharedPrefs.PreferencesHelper
import tv.velvatra.test.BackendRule
import tv.velvatra.test.runStartedService

/**
 * J14: the upload speed test pings the seeded streaming servers (one that can't be reached, one on
 * this machine), keeps the reachable one, uploads to Storage and stores the bitrate tier. The
 * stand-in Storage takes each upload step at once, so the link scores excellent.
 */
@RunWith(RobolectricTestRunner::class)
class UploadSpeedTestTest {

    /**
     * broadcast.json supplies the two streaming servers the ping step chooses between.
     */
    @get:Rule
    val backend = BackendRule("broadcast.json")

    private lateinit var app: Application
    private lateinit var prefs: PreferencesHelper

    @Before
    fun signIn() {
        app = startSdkTest()
        shadowOf(app).grantPermissions(Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC)
        VelvatraSDK.init(app, newsConfig)
        VelvatraSDK.customLogin("Dana Reporter")
        awaitUntil { VelvatraSDK.isVelvatraUserLogin() }
        prefs = PreferencesHelper.getInstance(app)
    }

    /**
     * The chosen server is kept in the preferences as a JSON string and decoded here with Gson.
     */
    private fun storedServer() = Gson().fromJson(prefs.streamingServerStr, StreamingServerModel::class.java)

    /**
     * Reads bandwidthSpeed.value from the signed-in reporter's document, or null if it is not
     * there yet. The tests wait for it instead of asserting it at once.
     */
    private fun storedBandwidth(): Any? {
        val uid = VelvatraSDK.getVelvatraUser()!!.uid
        return (reporterDocument(uid)?.get("bandwidthSpeed") as Map<*, *>?)?.get("value")
    }

    @Test
    fun speedTestKeepsTheReachableServerAndStoresTheTier() {
        VelvatraSDK.startUploadingSpeedTest(app, true)
        // The SDK call starts the service; runStartedService then runs that started service, so
        // the test begins.
        runStartedService(app, UploadSpeedTestService::class.java)
        awaitUntil(30_000) { prefs.getSpeedTestVideoEncodingBitRate() != null }

        assertEquals("localhost", storedServer().streamingServer)
        assertEquals(UploadSpeedTestService.EOptimizedBitrateType.EXCELLENT_VIDEO_BITRATE.bitRate, prefs.getSpeedTestVideoEncodingBitRate())
        // All 12 chunks of 1 MiB went up in the 8 s window: 12 MiB * 8 bits / 8 s, less 10%
        assertEquals((12 * 1048576 * 0.9).roundToInt(), prefs.getSpeedTestBandwidthSpeed())
        // The rounded figure from the preferences (12 × 1048576 × 0.9 = 11324620.8, so 11324621)
        // must also reach the reporter document, compared as a Long.
        awaitUntil { storedBandwidth() == prefs.getSpeedTestBandwidthSpeed()!!.toLong() }
        val uid = VelvatraSDK.getVelvatraUser()!!.uid
        // Each of the 12 uploads is kept under its own speedTestFile_ key in the user's speedTest
        // folder.
        assertEquals(12, velvatraBackend().files.keys.count { it.startsWith("gs://local-broadcasts/speedTest/$uid/speedTestFile_") })
    }

    @Test
    fun oldSpeedTestKeepsTheReachableServerAndStoresTheTier() {
        // The old service must reach the same server and tier. Its upload count is not checked.
        VelvatraSDK.startUploadingSpeedTestOld(app)
        runStartedService(app, UploadSpeedTestServiceOld::class.java)
        awaitUntil(30_000) { prefs.getSpeedTestVideoEncodingBitRate() != null }

        assertEquals("localhost", storedServer().streamingServer)
        assertEquals(UploadSpeedTestService.EOptimizedBitrateType.EXCELLENT_VIDEO_BITRATE.bitRate, prefs.getSpeedTestVideoEncodingBitRate())
        awaitUntil { storedBandwidth() == prefs.getSpeedTestBandwidthSpeed()!!.toLong() }
    }

    /** What a camera screen hears from the speed test. */
    class Listener {
        /**
         * Collects every UploadingSpeedEvent posted while the listener is registered, in order.
         */
        val events = mutableListOf<UploadingSpeedEvent>()

        @Subscribe
        fun onEvent(event: UploadingSpeedEvent) {
            events += event
        }
    }

    @Test
    fun aRecentResultIsPostedAgainWithoutATestUnlessForced() {
        VelvatraSDK.startUploadingSpeedTest(app, true)
        runStartedService(app, UploadSpeedTestService::class.java)
        awaitUntil(30_000) { prefs.getSpeedTestVideoEncodingBitRate() != null }
        // Registered only after the first, forced run has stored a result, so it hears only the
        // later runs.
        val listener = Listener().also { EventBus.getDefault().register(it) }

        // Without force, the stored result counts as recent. The service posts
        // OnPingTestFinished(false) with the stored server, then OnSpeedTestFinished built from
        // the stored tier and bandwidth, and no event of a new test.
        VelvatraSDK.startUploadingSpeedTest(app)
        runStartedService(app, UploadSpeedTestService::class.java)
        assertEquals(listOf(
            UploadingSpeedEvent.OnPingTestFinished(false, storedServer()),
            UploadingSpeedEvent.OnSpeedTestFinished(prefs.getSpeedTestVideoEncodingBitRate()!!, null, prefs.getSpeedTestBandwidthSpeed()!!, 0L)
        ), listener.events)

        // Forced again, so a new test must run: the third event heard is OnPingTestRunning, and
        // the wait ends on the final OnSpeedTestFinished.
        VelvatraSDK.startUploadingSpeedTest(app, true)
        runStartedService(app, UploadSpeedTestService::class.java)
        awaitUntil(30_000) { listener.events.size > 2 && listener.events.last() is UploadingSpeedEvent.OnSpeedTestFinished }
        assertEquals(UploadingSpeedEvent.OnPingTestRunning, listener.events[2])
    }
}
