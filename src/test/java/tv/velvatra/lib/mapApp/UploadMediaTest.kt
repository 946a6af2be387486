/*
 * Covers media uploads from an event's chat on the map. pick() fakes the document picker's result
 * and captures the start intent the chat sends to UploadingMediaService. It can append extra
 * queued files, then runs the service by hand. The tests step the main looper with
 * MapScreen.stepUntil to watch the progress bar and chat rows, cancel one upload through its
 * dialog, and read the backend's database to see which events received broadcasts.
 * openCanalParadeChat must run first: it initialises the SDK, grants the data-sync foreground
 * permission and opens the chat that pick() clicks in.
 */
package tv.velvatra.lib.mapApp

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import tv.velvatra.lib.R
import tv.velvatra.lib.pojos.UploadVideoObject
import tv.velvatra.lib.mapApp.presentation.map.view.MapsActivity
import tv.velvatra.lib.services.UploadingMediaService
import tv.velvatra.lib.velvatraBackend
import tv.velvatra.test.BackendRule
import java.io.File

/** J11: files picked in an event's chat upload with progress and post to the chat; cancel stops one. */
@RunWith(RobolectricTestRunner::class)
class UploadMediaTest {

    @get:Rule
    val backend = BackendRule("map.json")

    /** Picks file [name] in the open chat; the service's start also queues [alsoQueued]. */
    private fun pick(map: MapsActivity, name: String, size: Int, vararg alsoQueued: UploadVideoObject): ServiceController<UploadingMediaService> {
        // Each byte follows its index and wraps every 256 values, because toByte keeps the low
        // eight bits, so the file holds exactly size bytes.
        val file = File(map.cacheDir, name).apply { writeBytes(ByteArray(size) { it.toByte() }) }
        map.findViewById<View>(R.id.imgUploadFiles).performClick()
        val picker = shadowOf(map).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        // Returning the file's Uri as the picker's result is what makes the chat build the upload
        // queue and send the start intent checked next.
        shadowOf(map).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        val start = shadowOf(MapScreen.app).nextStartedService
        assertEquals(UploadingMediaService.ACTION_START, start.action)
        val queue = start.getParcelableArrayListExtra<UploadVideoObject>(UploadingMediaService.UPLOAD_OBJECT)!!
        // Extra items go after the picked file, so the picked file stays first in the queue the
        // service reads from this intent.
        start.putParcelableArrayListExtra(UploadingMediaService.UPLOAD_OBJECT, ArrayList(queue + alsoQueued))
        // Started without the controller's idling, so the upload's steps are left to the test.
        val service = Robolectric.buildService(UploadingMediaService::class.java, start).create()
        // startId 1 here; the cancel later arrives on the same instance with startId 2.
        service.get().onStartCommand(start, 0, 1)
        return service
    }

    /**
     * Builds an upload item for another event without the picker, so a single service run can
     * carry files for two events.
     */
    private fun queued(map: MapsActivity, name: String, size: Int, eventId: String): UploadVideoObject {
        val file = File(map.cacheDir, name).apply { writeBytes(ByteArray(size) { it.toByte() }) }
        return UploadVideoObject(Uri.fromFile(file), file.path, name, eventId = eventId)
    }

    /** The signed-in reporter's map, with the chat of the event near them open. */
    private fun openCanalParadeChat(): MapsActivity {
        MapScreen.initSdk()
        shadowOf(MapScreen.app).grantPermissions("android.permission.FOREGROUND_SERVICE_DATA_SYNC")
        val map = MapScreen.openMap(backend)
        MapScreen.clickRow(map.findViewById(R.id.eventList), "Canal parade", backend)
        return map
    }

    /**
     * Reads an event's broadcasts straight from the backend's in-memory database. A null result
     * means the event has no broadcasts entry at all, which is how the cancelled queue is checked.
     */
    private fun broadcastsOf(eventId: String) =
        (((velvatraBackend().database as Map<*, *>)["events"] as Map<*, *>)[eventId] as Map<*, *>)["broadcasts"] as Map<*, *>?

    @Test
    fun filesUploadWithProgressAndPostToTheChatAndCancelStopsOne() {
        val map = openCanalParadeChat()
        val chat = map.findViewById<RecyclerView>(R.id.chatMessagesList)
        val progressWrapper = map.findViewById<View>(R.id.frontUploadingProgressWrapper)
        val progress = map.findViewById<ProgressBar>(R.id.frontUploadingProgress)

        pick(map, "clip.mp4", 300_000)
        // A value from 2 to 99 shows the upload under way: neither just started nor complete.
        MapScreen.stepUntil { progress.progress in 2..99 }
        // Two rows are expected: the chat's existing message and the upload's notice.
        MapScreen.stepUntil { chat.adapter!!.itemCount == 2 }
        backend.idle()
        // rows() gives each row's texts, and flattening yields them as one ordered list.
        assertEquals(listOf("Are you there?", "clip.mp4 was uploaded"), MapScreen.rows(chat).flatten())
        assertEquals(View.GONE, progressWrapper.visibility)

        // fire.mp4 for evFar is queued behind the interview, so it is still pending when the
        // interview is cancelled.
        val upload = pick(map, "interview.mp4", 1_000_000, queued(map, "fire.mp4", 1_000_000, "evFar"))
        MapScreen.stepUntil { progress.progress in 2..99 }
        assertEquals(View.VISIBLE, progressWrapper.visibility)
        progressWrapper.performClick()
        // Confirming in the dialog sends ACTION_CANCEL as a service intent instead of touching the
        // service directly.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnAction).performClick()
        val cancel = shadowOf(MapScreen.app).nextStartedService
        assertEquals(UploadingMediaService.ACTION_CANCEL, cancel.action)
        // The cancel is delivered to the same running service instance, as the system would
        // deliver it.
        upload.get().onStartCommand(cancel, 0, 2)
        backend.idle()

        assertEquals(View.GONE, progressWrapper.visibility)
        assertEquals(map.getString(R.string.velvatra_upload_canceled), ShadowToast.getTextOfLatestToast())
        assertFalse(MapScreen.rows(chat).flatten().contains("interview.mp4 was uploaded"))
        // Cancelling stops the rest of the queue too: the evFar file never produces a broadcasts
        // entry.
        assertEquals(null, broadcastsOf("evFar"))
    }

    @Test
    fun filesQueuedForTwoEventsEachGoToTheirOwnEvent() {
        val map = openCanalParadeChat()

        // A file name with no extension is uploaded under the bare broadcast id.
        pick(map, "notes", 2_000, queued(map, "fire.mp4", 2_000, "evFar"))
        // Each file lands under its own event: the picked file under evNear, whose chat is open,
        // and fire.mp4 under evFar.
        MapScreen.stepUntil { broadcastsOf("evNear")?.size == 1 && broadcastsOf("evFar")?.size == 1 }
    }
}
