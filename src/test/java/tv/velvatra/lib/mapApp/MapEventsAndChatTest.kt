package tv.velvatra.lib.mapApp

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.velvatra.lib.R
import tv.velvatra.lib.mapApp.MapScreen.texts
import tv.velvatra.stream.firebase.FirebaseInstanceSingleton
import tv.velvatra.test.BackendRule

/** J9: events near the reporter, the affiliate's global and the reporter's private ones; chat. */
@RunWith(RobolectricTestRunner::class)
class MapEventsAndChatTest {

    @get:Rule
    val backend = BackendRule("map.json")

    @Test
    fun eventsListedAndChatOpensSendsAndReceives() {
        MapScreen.initSdk()
        val map = MapScreen.openMap(backend)

        val list = map.findViewById<RecyclerView>(R.id.eventList)
        val listed = texts(list)
        assertTrue(listed.toString(), listed.containsAll(listOf("Canal parade", "Election night", "Board meeting")))
        assertFalse(listed.contains("Harbour fire"))
        assertFalse(listed.contains("Rival rally"))

        list.getChildAt(listed.indexOf("Canal parade") / 2).performClick()
        backend.idle()
        assertEquals("Canal parade", map.findViewById<TextView>(R.id.tvChatEventName).text.toString())
        val chat = map.findViewById<RecyclerView>(R.id.chatMessagesList)
        assertTrue(texts(chat).contains("Are you there?"))

        map.findViewById<EditText>(R.id.newMessageTxt).setText("On my way")
        map.findViewById<View>(R.id.sendMessage).performClick()
        backend.idle()
        assertEquals(listOf("Are you there?", "On my way"), texts(chat))

        val database = FirebaseDatabase.getInstance(FirebaseInstanceSingleton.getInstance(map).getApp()).reference
        database.child("eventMessages/aff1/evNear/uid1/m9").setValue(mapOf(
            "id" to "m9", "text" to "Great, go live", "timestamp" to 9, "type" to "message",
            "sender" to mapOf("id" to "desk", "name" to "News desk", "avatar" to "")))
        backend.idle()
        assertEquals(listOf("Are you there?", "On my way", "Great, go live"), texts(chat))

        database.child("events/evNear/isActive").setValue(false)
        backend.idle()
        assertEquals(View.VISIBLE, map.findViewById<View>(R.id.tvEventNotActive).visibility)
    }

    @Test
    fun noEventsRowWhenNothingIsListed() {
        MapScreen.initSdk(affiliateId = "aff2")
        val map = MapScreen.openMap(backend)
        assertEquals(listOf(map.getString(R.string.velvatra_no_events_title), map.getString(R.string.velvatra_no_events_subtitle)),
            texts(map.findViewById<RecyclerView>(R.id.eventList)))
    }
}
