/*
 * Drives the settings screen end to end against a backend seeded from map.json, in one Robolectric
 * test. The test opens settings from the map's icon, reads the reporter's name, turns
 * notifications off, follows the terms link, closes back to the map and logs out. Each step clicks
 * real views by id. It then checks either the intents recorded on the shadow application or the
 * SDK's stored state, so every step relies on the state the previous one left behind.
 */
package tv.velvatra.lib.mapApp

import android.content.Intent
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.velvatra.lib.R
import tv.velvatra.lib.VelvatraSDK
import tv.velvatra.lib.mapApp.presentation.map.view.MapsActivity
import tv.velvatra.lib.mapApp.presentation.settings.view.SettingsActivity
import tv.velvatra.test.BackendRule

/** J15: the map's settings icon opens settings: name, notifications, links, back to the map, logout. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @get:Rule
    val backend = BackendRule("map.json")

    @Test
    fun settingsShowTheReporterToggleNotificationsLinkBackAndLogOut() {
        MapScreen.initSdk()
        val map = MapScreen.openMap(backend)
        // The shadow application records the activities the app starts, which is how the terms
        // link and the return to the map are checked below.
        val app = shadowOf(MapScreen.app)

        map.findViewById<View>(R.id.loginIcon).performClick()
        // Opening settings finishes the map, so the settings screen is built from the next started
        // intent rather than found on a back stack.
        assertTrue(map.isFinishing)
        val settings = MapScreen.startNext(backend) as SettingsActivity
        // The name shown is the signed-in reporter's from the map.json data.
        assertEquals("Ann", settings.findViewById<TextView>(R.id.userNameTxt).text.toString())

        settings.findViewById<View>(R.id.notificationsActionTxt).performClick()
        // One tap turns notifications off from their starting state, and the same view's label
        // then offers to enable them again.
        assertFalse(VelvatraSDK.isNotificationsEnabled(settings))
        assertEquals(settings.getString(R.string.velvatra_enable_notifications),
            settings.findViewById<TextView>(R.id.notificationsActionTxt).text.toString())

        settings.findViewById<View>(R.id.termsTxt).performClick()
        val terms = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, terms.action)
        assertEquals(settings.getString(R.string.velvatra_terms_url), terms.dataString)

        settings.findViewById<View>(R.id.closeSettings).performClick()
        assertEquals(MapsActivity::class.java.name, app.nextStartedActivity.component!!.className)
        assertTrue(settings.isFinishing)

        // A fresh settings screen is built because the first one is already finishing after the
        // close.
        val again = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        again.findViewById<View>(R.id.logoutTxt).performClick()
        // Lets the backend's pending work complete before the login state is read.
        backend.idle()
        assertFalse(VelvatraSDK.isVelvatraUserLogin(again))
        assertTrue(again.isFinishing)
    }
}
