package tv.velvatra.lib.ui.activities.broadcasting

import android.Manifest
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.velvatra.lib.R
import tv.velvatra.lib.VelvatraSDK
import tv.velvatra.lib.awaitUntil
import tv.velvatra.lib.postDeskMessage
import tv.velvatra.lib.ui.activities.broadcasting.BroadcastingSupport.app
import tv.velvatra.test.texts
import tv.velvatra.lib.velvatraBackend
import tv.velvatra.stream.camera2.video.ffmpeg.FFmpeg
import tv.velvatra.stream.camera2.video.ffmpeg.FFmpegCommandRunner
import tv.velvatra.stream.camera2.video.services.UploadSpeedTestService
import tv.velvatra.stream.camera2.video.upload.UploadingService
import tv.velvatra.test.BackendRule
import tv.velvatra.test.InotifyFileObserver

/**
 * J13: a broadcast from the HLS camera screen, opened from the event's chat on the map and started
 * and stopped with the capture button. The broadcast record is made, the recording is cut into HLS
 * segments by the real ffmpeg and uploaded with its manifests to Storage, and the broadcast is
 * marked over; a message posted to the event shows on the chat overlay meanwhile. Robolectric's
 * SurfaceView has no surface and the app's recorder has nothing to write, so an MPEG-TS made by
 * ffmpeg from test sources goes to the app's FFmpegCommandRunner in the recorder's own 188 × 20-byte
 * chunks.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "land", shadows = [InotifyFileObserver::class])
class HlsBroadcastTest {

    @get:Rule
    val backend = BackendRule("broadcast.json")

    @get:Rule
    val temp = TemporaryFolder()

    @Test
    fun broadcastIsCutUploadedAndMarkedOver() {
        val broadcasting = BroadcastingSupport.tapBroadcastInEventChat("news-secret", "NEWS1", "Harbour concert", backend,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC) as FragmentActivity
        val navHost = broadcasting.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        backend.idle()
        val camera = navHost.childFragmentManager.primaryNavigationFragment!!.requireView()
        val capture = camera.findViewById<View>(R.id.capture_button)

        // The speed test picks the streaming server; held in landscape, the capture button turns on
        BroadcastingSupport.runStartedService(UploadSpeedTestService::class.java)
        awaitUntil(30_000) { camera.findViewById<View>(R.id.internet_speed_view).visibility == View.GONE && capture.alpha == 0.3f }
        BroadcastingSupport.holdLandscape()
        awaitUntil { capture.isEnabled }
        capture.performClick()

        awaitUntil { broadcasts().isNotEmpty() }
        val broadcastId = broadcasts().keys.single() as String
        val uploads = BroadcastingSupport.runStartedService(UploadingService::class.java)
        backend.idle()

        // What the camera and microphone would record, fed to the app's ffmpeg as the recorder does
        val folder = File(app.filesDir, broadcastId)
        val ffmpeg = FFmpegCommandRunner.startLowQuality(app, folder.absolutePath)!!
        recording().inputStream().use { input ->
            val chunk = ByteArray(188 * 20)
            while (input.readNBytes(chunk, 0, chunk.size) == chunk.size) ffmpeg.OnVideoDataReady(chunk.clone())
        }
        ffmpeg.sendQuitSignal()
        awaitUntil(30_000) { ffmpeg.isProcessCompleted && folder.list()!!.none { it.endsWith(".m4s") || it == "init.mp4" } }

        // A message to the event comes up on the chat overlay
        val uid = VelvatraSDK.getVelvatraUser()!!.uid
        postDeskMessage("evLive", uid, "m1", "You are live!", timestamp = System.currentTimeMillis() + 1000)
        val chat = broadcasting.findViewById<View>(R.id.chat_fragment_frame)
        awaitUntil { chat.visibility == View.VISIBLE && texts(chat).contains("You are live!") }

        // Stop: the finishing animation runs its 3 s, then the recording ends and the upload finishes
        capture.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        awaitUntil(30_000) { (broadcasts()[broadcastId] as Map<*, *>)["uploadedAllChunks"] == true }

        val record = broadcasts()[broadcastId] as Map<*, *>
        assertEquals(true, record["isOver"])
        assertEquals("evLive", record["eventId"])
        val stored = "gs://local-broadcasts/aff1/broadcasts/$broadcastId/"
        val files = velvatraBackend().files
        val playlist = String(files[stored + "a.m3u8"]!!)
        val segments = playlist.lines().filter { it.endsWith(".m4s") }
        assertTrue(playlist, playlist.trimEnd().endsWith("#EXT-X-ENDLIST") && segments.size >= 3)
        assertEquals((segments + "init.mp4" + "a.m3u8").map { stored + it }.toSet(), files.keys.filter { it.startsWith(stored) }.toSet())
        assertTrue(!folder.exists())
        val queued = (velvatraBackend().database as Map<*, *>).let { ((it["queues"] as Map<*, *>)["handelEndedBroadcast"] as Map<*, *>)["tasks"] as Map<*, *> }
        assertEquals(broadcastId, (queued.values.single() as Map<*, *>)["broadcastId"])
        uploads.stopSelf()
    }

    private fun broadcasts(): Map<*, *> = ((velvatraBackend().database as Map<*, *>)["broadcasts"] as Map<*, *>?) ?: emptyMap<Any, Any>()

    /** 4 s of H.264 test picture (a key frame each second) and AAC tone in MPEG-TS, as MediaRecorder writes it. */
    private fun recording(): File {
        val ts = temp.newFile("recording.ts")
        val process = ProcessBuilder(
            System.getProperty(FFmpeg.BINARY_PROPERTY), "-y", "-loglevel", "error",
            "-f", "lavfi", "-i", "testsrc=size=640x360:rate=30", "-f", "lavfi", "-i", "sine=frequency=440",
            "-t", "4", "-c:v", "libx264", "-g", "30", "-pix_fmt", "yuv420p", "-c:a", "aac", "-f", "mpegts", ts.path
        ).inheritIO().start()
        assertEquals(0, process.waitFor())
        return ts
    }
}
