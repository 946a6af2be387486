/*
 * Walks the map screen for uid1 from map.json. The test first checks the listed events and the
 * layout of the global event's row, then the chat of one event through opening, sending, receiving
 * a desk message and seeing the event deactivated. A second test registers the reporter under
 * aff2, for which nothing is listed, so the list holds only the no-events row. Every backend write
 * is followed by backend.idle before asserting, since listeners are called only then.
 */
package tv.velvatra.lib.mapApp

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.view.View.MeasureSpec
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.velvatra.lib.R
import tv.velvatra.lib.postDeskMessage
import tv.velvatra.lib.util.FirebaseUtil
import tv.velvatra.test.BackendRule

/**
 * J9: events near the reporter, the affiliate's global and the reporter's private ones, or the
 * "no events" row; an event's chat.
 */
@RunWith(RobolectricTestRunner::class)
class MapEventsAndChatTest {

    @get:Rule
    val backend = BackendRule("map.json")

    @Test
    fun eventsListedAndChatOpensSendsAndReceives() {
        MapScreen.initSdk()
        val map = MapScreen.openMap(backend)

        val list = map.findViewById<RecyclerView>(R.id.eventList)
        // Compared as a set so that row order doesn't matter. Each row reads as its name and then
        // its place.
        assertEquals(setOf(listOf("Canal parade", "Amsterdam"), listOf("Election night", "New York"), listOf("Board meeting", "New York")),
            MapScreen.rows(list).toSet())
        // The global event's row, with no chat badge beside its globe icon, leaves its name room
        val adapter = list.adapter!!
        val position = MapScreen.rows(list).indexOfFirst { it.contains("Election night") }
        val global = adapter.createViewHolder(list, adapter.getItemViewType(position))
        adapter.bindViewHolder(global, position)
        // rows binds holders outside the list with no layout, so this one is measured at the
        // list's width and laid out by hand before any width is read.
        global.itemView.measure(MeasureSpec.makeMeasureSpec(list.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        global.itemView.layout(0, 0, list.width, global.itemView.measuredHeight)
        assertEquals(View.VISIBLE, global.itemView.findViewById<View>(R.id.globalEventIcon).visibility)
        // A title width above zero shows the globe icon leaves room for the name.
        assertTrue(global.itemView.findViewById<TextView>(R.id.eventTitle).width > 0)

        MapScreen.clickRow(list, "Canal parade", backend)
        assertEquals("Canal parade", map.findViewById<TextView>(R.id.tvChatEventName).text.toString())
        val chat = map.findViewById<RecyclerView>(R.id.chatMessagesList)
        // The chat opens with a message that the data already holds.
        assertTrue(MapScreen.rows(chat).flatten().contains("Are you there?"))

        map.findViewById<EditText>(R.id.newMessageTxt).setText("On my way")
        map.findViewById<View>(R.id.sendMessage).performClick()
        backend.idle()
        assertEquals(listOf("Are you there?", "On my way"), MapScreen.rows(chat).flatten())

        // Written straight to evNear's chat path for uid1, the same way postDeskMessage writes any
        // desk message. It must show after the reporter's own message.
        postDeskMessage("evNear", "uid1", "m9", "Great, go live", timestamp = 9)
        backend.idle()
        assertEquals(listOf("Are you there?", "On my way", "Great, go live"), MapScreen.rows(chat).flatten())

        // Turning the event inactive in the database, while its chat is open, must show the
        // not-active notice.
        FirebaseUtil.getInstance(map).getFirebaseDatabase().child("events/evNear/isActive").setValue(false)
        backend.idle()
        assertEquals(View.VISIBLE, map.findViewById<View>(R.id.tvEventNotActive).visibility)
    }

    @Test
    fun noEventsRowWhenNothingIsListed() {
        // Under aff2 the reporter has no nearby, global or private events, so only the placeholder
        // row remains.
        MapScreen.initSdk(affiliateId = "aff2")
        val map = MapScreen.openMap(backend)
        assertEquals(listOf(listOf(map.getString(R.string.velvatra_no_events_title), map.getString(R.string.velvatra_no_events_subtitle))),
            MapScreen.rows(map.findViewById<RecyclerView>(R.id.eventList)))
    }
}
