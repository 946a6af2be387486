package tv.velvatra.test

import android.os.FileObserver
import java.io.File
import kotlin.concurrent.thread
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

/**
 * FileObserver as a device runs it: the kernel's inotify events for the watched folder, as
 * inotify-tools' inotifywait reports them, go to onEvent on a thread of their own. Robolectric's
 * own shadow watches through java.nio and can't tell a finished write (CLOSE_WRITE) or a rename
 * into the folder (MOVED_TO), which the HLS upload waits for.
 */
@Implements(FileObserver::class)
class InotifyFileObserver {

    @RealObject
    private lateinit var observer: FileObserver
    private lateinit var path: String
    private var mask = 0
    private var watcher: Process? = null

    @Implementation
    fun __constructor__(path: String, mask: Int) {
        this.path = path
        this.mask = mask
    }

    @Implementation
    fun __constructor__(files: List<File>, mask: Int) = __constructor__(files[0].path, mask)

    @Implementation
    fun startWatching() {
        if (watcher != null) return
        val events = EVENTS.filterValues { mask and it != 0 }.keys.joinToString(",") { it.lowercase() }
        val process = ProcessBuilder("inotifywait", "-m", "-e", events, "--format", "%e %f", path).start()
        // Events count from the moment inotifywait says its watch is set
        val messages = process.errorStream.bufferedReader()
        while (messages.readLine()?.contains("established") == false) continue
        watcher = process
        thread(name = "FileObserver") {
            process.inputStream.bufferedReader().forEachLine { line ->
                val (kinds, name) = line.split(' ', limit = 2)
                kinds.split(',').mapNotNull { EVENTS[it] }.filter { mask and it != 0 }.forEach { observer.onEvent(it, name) }
            }
        }
    }

    @Implementation
    fun stopWatching() {
        watcher?.destroy()
        watcher = null
    }

    private companion object {
        val EVENTS = mapOf(
            "ACCESS" to FileObserver.ACCESS, "MODIFY" to FileObserver.MODIFY, "ATTRIB" to FileObserver.ATTRIB,
            "CLOSE_WRITE" to FileObserver.CLOSE_WRITE, "CLOSE_NOWRITE" to FileObserver.CLOSE_NOWRITE,
            "OPEN" to FileObserver.OPEN, "MOVED_FROM" to FileObserver.MOVED_FROM, "MOVED_TO" to FileObserver.MOVED_TO,
            "CREATE" to FileObserver.CREATE, "DELETE" to FileObserver.DELETE, "DELETE_SELF" to FileObserver.DELETE_SELF,
            "MOVE_SELF" to FileObserver.MOVE_SELF
        )
    }
}
