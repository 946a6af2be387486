package tv.velvatra.lib.mapApp

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.velvatra.lib.R
import tv.velvatra.lib.managers.FeatureFlagManager
import tv.velvatra.lib.pojos.Flags
import tv.velvatra.lib.pojos.ReporterFlag
import tv.velvatra.lib.ui.activities.broadcasting.BroadcastingActivity
import tv.velvatra.lib.ui.activities.broadcasting.WowzaCameraActivity
import tv.velvatra.stream.camera2.video.pojos.BroadcastModel
import tv.velvatra.test.BackendRule

/** J12: the chat's broadcast button opens the Wowza camera, or the HLS screen with newStreamingSDK. */
@RunWith(RobolectricTestRunner::class)
class StartBroadcastingTest {

    @get:Rule
    val backend = BackendRule("map.json")

    @Test
    fun broadcastButtonOpensTheCameraScreenOfTheFlag() {
        MapScreen.initSdk()
        val map = MapScreen.openMap(backend)
        MapScreen.clickRow(map.findViewById(R.id.eventList), "Canal parade", backend)
        val app = shadowOf(MapScreen.app)

        map.findViewById<View>(R.id.startBroadcastingBtn).performClick()
        MapScreen.stepUntil { app.peekNextStartedActivity() != null }
        val wowza = app.nextStartedActivity
        assertEquals(WowzaCameraActivity::class.java.name, wowza.component!!.className)
        assertEquals("evNear", wowza.getStringExtra("EVENT_ID"))

        FeatureFlagManager.setData(ReporterFlag(true, Flags(newStreamingSDK = true)))
        map.findViewById<View>(R.id.startBroadcastingBtn).performClick()
        MapScreen.stepUntil { app.peekNextStartedActivity() != null }
        val hls = app.nextStartedActivity
        assertEquals(BroadcastingActivity::class.java.name, hls.component!!.className)
        assertEquals("evNear", hls.getParcelableExtra<BroadcastModel>("broadcastModel")!!.eventId)
    }
}
