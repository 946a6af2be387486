/*
 * Checks the rules behind the map and settings jobs on a backend loaded from map.json. These cover
 * a global event removed from the affiliate, an event moved out of the search radius, a chat that
 * must ignore another event's messages, and a settings screen that must reflect notifications
 * turned off before it started. Each change goes to the realtime database and is followed by
 * backend.idle, since listeners fire only then, before the screen is read.
 */
package tv.velvatra.lib.mapApp

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tv.velvatra.lib.R
import tv.velvatra.lib.VelvatraSDK
import tv.velvatra.lib.mapApp.di.application.AppInjector
import tv.velvatra.lib.mapApp.presentation.settings.view.SettingsActivity
import tv.velvatra.lib.postDeskMessage
import tv.velvatra.lib.util.FirebaseUtil
import tv.velvatra.test.BackendRule

/** The rules the map and settings jobs rest on: what a list row and a chat show, and the settings' state. */
@RunWith(RobolectricTestRunner::class)
class MapRulesTest {

    @get:Rule
    val backend = BackendRule("map.json")

    @Test
    fun aClosedEventLeavesTheListAndEachRowStillOpensItsOwnEvent() {
        MapScreen.initSdk()
        val map = MapScreen.openMap(backend)
        val list = map.findViewById<RecyclerView>(R.id.eventList)

        // Deleting evGlobal from aff1's globalEvents must take Election night off the list,
        // leaving the near and private events.
        FirebaseUtil.getInstance(MapScreen.app).getFirebaseDatabase().child("affiliates/aff1/globalEvents/evGlobal").setValue(null)
        backend.idle()
        assertEquals(setOf(listOf("Canal parade", "Amsterdam"), listOf("Board meeting", "New York")), MapScreen.rows(list).toSet())

        // After the list changes, each row must still open its own event, not the one that used to
        // sit at its position. Back closes the chat before the next row is tapped.
        for (name in listOf("Board meeting", "Canal parade")) {
            MapScreen.clickRow(list, name, backend)
            assertEquals(name, map.findViewById<TextView>(R.id.tvChatEventName).text.toString())
            map.onBackPressed()
            backend.idle()
        }
    }

    @Test
    fun anEventThatLeavesTheRadiusStaysOffTheListWhenItChanges() {
        MapScreen.initSdk()
        val map = MapScreen.openMap(backend)
        val list = map.findViewById<RecyclerView>(R.id.eventList)
        val database = FirebaseUtil.getInstance(MapScreen.app).getFirebaseDatabase()

        // Moves evNear's geofire entry to New York coordinates, outside the radius around the
        // reporter's Amsterdam location.
        database.child("geofireActiveEvents/evNear").setValue(mapOf("g" to "dr5regw3pp", "l" to listOf(40.7128, -74.006)))
        backend.idle()
        // A later change to the event itself must not put it back on the list.
        database.child("events/evNear/location/fullName").setValue("New York")
        backend.idle()
        assertFalse(MapScreen.rows(list).flatten().contains("Canal parade"))
    }

    @Test
    fun anOpenChatShowsOnlyItsOwnEventsMessages() {
        MapScreen.initSdk()
        val map = MapScreen.openMap(backend)
        val list = map.findViewById<RecyclerView>(R.id.eventList)
        MapScreen.clickRow(list, "Canal parade", backend)
        // Closing Canal parade's chat leaves its listener behind, and the check below shows that
        // listener's messages must not leak into the next chat.
        map.findViewById<android.view.View>(R.id.imgCloseChat).performClick()
        backend.idle()
        MapScreen.clickRow(list, "Election night", backend)

        // A new evNear message arrives while Election night's chat is open, so the open chat must
        // stay empty.
        postDeskMessage("evNear", "uid1", "m9", "Back to the parade?", timestamp = 9)
        backend.idle()
        assertEquals(emptyList<List<String>>(), MapScreen.rows(map.findViewById(R.id.chatMessagesList)))
    }

    @Test
    fun settingsOfferToTurnOnTheNotificationsTheReporterTurnedOff() {
        MapScreen.initSdk()
        // Notifications are turned off before the settings screen exists, so the screen must read
        // that state when it starts.
        VelvatraSDK.disableNotifications()
        backend.idle()
        // Settings is started directly rather than from the map, so the app graph is built here
        // first.
        AppInjector.buildComponent(MapScreen.app)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        backend.idle()
        val label = settings.findViewById<TextView>(R.id.notificationsActionTxt)
        assertEquals(settings.getString(R.string.velvatra_enable_notifications), label.text.toString())

        // The click turns notifications on and switches the label to the disable action.
        label.performClick()
        assertEquals(true, VelvatraSDK.isNotificationsEnabled(settings))
        assertEquals(settings.getString(R.string.velvatra_disable_notifications), label.text.toString())
    }
}
