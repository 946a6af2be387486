/*
 * Fills in the map's add-event form on a backend loaded from map.json, then checks the new event
 * in two places: in the event list's bound rows and in the realtime database's events node.
 * MapScreen.initSdk registers uid1 under aff1, which is why the stored event must carry those ids.
 * backend.idle follows each step that writes or listens, because backend callbacks are delivered
 * only then.
 */
package tv.velvatra.lib.mapApp

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import tv.velvatra.lib.R
import tv.velvatra.lib.util.FirebaseUtil
import tv.velvatra.test.BackendRule

/** J10: the add button's form makes a named private event, which is stored and listed. */
@RunWith(RobolectricTestRunner::class)
class CreateEventTest {

    @get:Rule
    val backend = BackendRule("map.json")

    @Test
    fun privateEventIsStoredAndListed() {
        MapScreen.initSdk()
        val map = MapScreen.openMap(backend)

        map.findViewById<View>(R.id.addEventBtn).performClick()
        // The backend is idled so the form's views are present before the name is typed.
        backend.idle()
        map.findViewById<EditText>(R.id.eventNameEdit).setText("Bridge opening")
        map.findViewById<View>(R.id.createEventBtn).performClick()
        // Creating the event shows a dialog, and it is dismissed before the next idle refreshes
        // the list.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDismiss).performClick()
        backend.idle()

        // The new private event's row has an empty second text, where the other rows show a place
        // name.
        assertTrue(MapScreen.rows(map.findViewById<RecyclerView>(R.id.eventList)).contains(listOf("Bridge opening", "")))
        var stored: Map<*, *>? = null
        // A single-value read of every event. Its listener runs only during backend.idle, so
        // stored stays null until the idle below runs.
        FirebaseUtil.getInstance(map).getFirebaseDatabase().child("events")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    // first throws if no stored event has the typed name.
                    stored = snapshot.children.map { it.value as Map<*, *> }.first { it["name"] == "Bridge opening" }
                }

                override fun onCancelled(error: DatabaseError) {}
            })
        backend.idle()
        assertEquals(true, stored!!["isPrivate"])
        assertEquals("aff1", stored!!["affiliateId"])
        assertEquals("uid1", stored!!["reporterId"])
    }
}
