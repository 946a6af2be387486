/*
 * Opens the map for a reporter whom the prefs mark as unregistered, on a backend with no data
 * file, so the list holds only the no-events row. Tapping the login icon starts AuthActivity, and
 * the map finishes.
 */
package tv.velvatra.lib.mapApp

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.velvatra.lib.R
import tv.velvatra.lib.ui.activities.AuthActivity
import tv.velvatra.test.BackendRule

/** J22: with guest broadcast enabled the map opens for nobody signed in; its login icon leads to Auth. */
@RunWith(RobolectricTestRunner::class)
class MapWithoutLoginTest {

    /**
     * No data file is given, so the backend holds no events.
     */
    @get:Rule
    val backend = BackendRule()

    @Test
    fun mapOpensWithoutLoginAndOffersIt() {
        MapScreen.initSdk(loggedIn = false)
        val map = MapScreen.openMap(backend)
        assertEquals(listOf(listOf(map.getString(R.string.velvatra_no_events_title), map.getString(R.string.velvatra_no_events_subtitle))),
            MapScreen.rows(map.findViewById<RecyclerView>(R.id.eventList)))

        map.findViewById<View>(R.id.loginIcon).performClick()
        assertEquals(AuthActivity::class.java.name, shadowOf(MapScreen.app).nextStartedActivity.component!!.className)
        // The map is finishing once Auth has started, rather than staying beneath it.
        assertTrue(map.isFinishing)
    }
}
