package tv.velvatra.lib.mapApp

import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.velvatra.lib.R
import tv.velvatra.test.BackendRule

/** J9: with nothing near, global or private, the list says there are no events. */
@RunWith(RobolectricTestRunner::class)
class MapNoEventsTest {

    @get:Rule
    val backend = BackendRule("map.json")

    @Test
    fun noEventsRowWhenNothingIsListed() {
        MapScreen.initSdk(affiliateId = "aff2")
        val map = MapScreen.openMap(backend)
        assertEquals(listOf(listOf(map.getString(R.string.velvatra_no_events_title), map.getString(R.string.velvatra_no_events_subtitle))),
            MapScreen.rows(map.findViewById<RecyclerView>(R.id.eventList)))
    }
}
