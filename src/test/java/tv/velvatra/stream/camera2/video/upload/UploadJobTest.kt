package tv.velvatra.stream.camera2.video.upload

import android.app.Application
import android.os.FileObserver
import android.os.Looper
import com.google.firebase.FirebaseApp
import com.google.firebase.standin.Backend
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.velvatra.stream.camera2.video.pojos.BroadcastModel
import tv.velvatra.stream.camera2.video.pojos.StreamingServerModel
import tv.velvatra.stream.firebase.FirebaseInstanceSingleton
import tv.velvatra.test.BackendRule

/**
 * The manifest rules of a broadcast's upload, fed as the folder watcher feeds them: each finished
 * segment takes one waiting manifest along, only every third when more than six wait, and the end
 * manifest is the last one written to a.m3u8 even when the end comes during an upload. An upload
 * that fails holds up no other, and the watcher's playlist copies leave no file open.
 */
@RunWith(RobolectricTestRunner::class)
class UploadJobTest {

    @get:Rule
    val backend = BackendRule("broadcast.json")

    private lateinit var app: Application
    private lateinit var folder: File
    private lateinit var storage: Backend
    private var finished = false
    private val playlist get() = storage.files["gs://local-broadcasts/aff1/broadcasts/b1/a.m3u8"]?.let { String(it) }

    @Before
    fun startJob() {
        app = RuntimeEnvironment.getApplication()
        storage = Backend.of(FirebaseInstanceSingleton.getInstance(app).app)
        folder = File(app.filesDir, "b1").apply { mkdirs() }
    }

    private fun job(): UploadJob {
        val model = BroadcastModel("evLive", "aff1", null, null, "uid1", null, StreamingServerModel(storageBucket = "local-broadcasts"), "1.5.0")
        return UploadJob(app, folder, "b1", model, object : JobCompletedCallback {
            override fun callback(uploadJob: UploadJob) {
                finished = true
            }
        })
    }

    private fun file(name: String, text: String = name) = File(folder, name).apply { writeText(text) }

    @Test
    fun whenManyManifestsWaitOnlyEveryThirdGoesUp() {
        val job = job()
        (0..3).forEach { job.onVideoChunkReady(file("a$it.m4s")) }
        (0..8).forEach { job.onManifestFileReady(file("a$it.m3u8", "playlist $it"), it) }

        val written = mutableListOf<String>()
        val looper = shadowOf(Looper.getMainLooper())
        while (!looper.isIdle) {
            looper.runOneTask()
            playlist?.takeIf { it != written.lastOrNull() }?.let { written += it }
        }
        // m0 leaves 8 waiting (a multiple of three goes up), m1 leaves 7 (dropped), then 6 or fewer wait
        assertEquals(listOf("playlist 0", "playlist 2", "playlist 3"), written)
        assertFalse(File(folder, "a1.m3u8").exists())
        assertEquals(listOf("a4.m3u8", "a5.m3u8", "a6.m3u8", "a7.m3u8", "a8.m3u8"), folder.list()!!.sorted())
    }

    @Test
    fun theEndManifestGoesUpLastEvenWhenTheEndComesDuringAnUpload() {
        val job = job()
        job.onInitFileReady(file("init.mp4"))
        job.onVideoChunkReady(file("a0.m4s"))
        job.onManifestFileReady(file("a0.m3u8", "a0.m4s"), 0)
        job.onVideoChunkReady(file("a1.m4s"))
        job.onManifestFileReady(file("a1.m3u8", "a0.m4s a1.m4s"), 1)
        job.onEndFileCreated(file("end.m3u8", "a0.m4s a1.m4s #EXT-X-ENDLIST"))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("a0.m4s a1.m4s #EXT-X-ENDLIST", playlist)
        assertTrue(finished)
        assertFalse(folder.exists())
        val record = (storage.database as Map<*, *>)["broadcasts"] as Map<*, *>
        assertEquals(mapOf("isOver" to true, "uploadedAllChunks" to true), record["b1"])
    }

    @Test
    fun aChunkThatFailsToGoUpIsSkippedForTheNextOne() {
        val job = job()
        job.onVideoChunkReady(file("a0.m4s"))
        job.onVideoChunkReady(file("a1.m4s"))
        // a0's upload can't read its file
        File(folder, "a0.m4s").delete()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("a1.m4s", storage.files["gs://local-broadcasts/aff1/broadcasts/b1/a1.m4s"]?.let { String(it) })
    }

    @Test
    fun aFailedManifestUploadLeavesTheChunkUploadStartedAfterItGoing() {
        val job = job()
        val chunk = "x".repeat(1 shl 20)
        job.onVideoChunkReady(file("a0.m4s"))
        job.onManifestFileReady(file("a0.m3u8", "a0.m4s"), 0)
        job.onVideoChunkReady(file("a1.m4s", chunk))
        // a0 is up: its manifest starts going up, then a1; the manifest's upload can't read its file
        val looper = shadowOf(Looper.getMainLooper())
        while (File(folder, "a0.m4s").exists()) looper.runOneTask()
        File(folder, "a0.m3u8").delete()
        looper.idle()

        assertEquals(chunk.length, storage.files["gs://local-broadcasts/aff1/broadcasts/b1/a1.m4s"]?.size)
    }

    @Test
    fun aPlaylistCopyLeavesNoFileOpen() {
        val job = job()
        file("a.m3u8", "playlist 0")
        CustomFileObserver(folder.path, FileObserver.CLOSE_WRITE, job, job).onEvent(FileObserver.CLOSE_WRITE, "a.m3u8")

        assertEquals("playlist 0", File(folder, "a0.m3u8").readText())
        val open = File("/proc/self/fd").listFiles()!!.mapNotNull { runCatching { Files.readSymbolicLink(it.toPath()).toString() }.getOrNull() }
        assertEquals(emptyList<String>(), open.filter { it.startsWith(folder.canonicalPath) })
    }
}
