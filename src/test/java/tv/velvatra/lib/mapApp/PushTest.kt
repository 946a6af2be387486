/*
 * Sends pushes straight to handleVelvatraPush and checks the notifications the shadow
 * NotificationManager records. A notification's content intent holds a PushObject, and a tap opens
 * the map on that object's event. The first test replays a tap as if in a new process, by
 * resetting the SDK and the app graph before MapsActivity starts with the saved intent. The other
 * tests check that each notification points at its own event, and that a video chat push without a
 * link posts nothing.
 */
package tv.velvatra.lib.mapApp

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.velvatra.lib.R
import tv.velvatra.lib.VelvatraSDK
import tv.velvatra.lib.mapApp.di.application.AppInjector
import tv.velvatra.lib.startSdkTest
import tv.velvatra.lib.mapApp.presentation.map.view.MapsActivity
import tv.velvatra.lib.pojos.PushObject
import tv.velvatra.lib.util.IntentExtras
import tv.velvatra.test.BackendRule

/** J16: chat and invite pushes post their notifications; tapping one opens the map on its event. */
@RunWith(RobolectricTestRunner::class)
class PushTest {

    @get:Rule
    val backend = BackendRule("map.json")

    /**
     * Every push built here carries isVelvatra set to true, together with the pairs given.
     */
    private fun push(vararg data: Pair<String, String>) =
        RemoteMessage.Builder("velvatra@fcm.example").setData(mapOf("isVelvatra" to "true", *data)).build()

    @Test
    fun chatAndInvitePushesPostAndTheTapOpensTheEventsChat() {
        MapScreen.initSdk()
        val chat = push("isChatMessage" to "true", "eventId" to "evNear", "title" to "News desk", "message" to "Are you there?")
        val invite = push("eventId" to "evPrivate", "eventName" to "Board meeting", "location" to "52.36,4.9",
            "message" to "Join us at the board meeting")
        assertTrue(VelvatraSDK.isVelvatraPush(chat))

        VelvatraSDK.handleVelvatraPush(MapScreen.app, chat)
        VelvatraSDK.handleVelvatraPush(MapScreen.app, invite)
        val notifications = shadowOf(MapScreen.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        // One notification per push, so the chat and the invite don't replace each other.
        assertEquals(2, notifications.size)

        // The chat notification is found by its channel. Its pending intent's saved intent is what
        // a tap would deliver.
        val tap = shadowOf(notifications.first { it.channelId == "chat_channel" }.contentIntent).savedIntent
        // The tap comes in a new process, in which nothing has built the SDK's graph yet
        startSdkTest()
        // Clearing AppInjector's component makes MapsActivity build the graph itself, as it must
        // in a fresh process.
        AppInjector::class.java.getDeclaredField("component").apply { isAccessible = true }.set(null, null)
        val map = Robolectric.buildActivity(MapsActivity::class.java, tap).setup().get()
        backend.idle()
        // The tapped chat push named evNear, so the map must open straight into Canal parade's
        // chat.
        assertEquals("Canal parade", map.findViewById<TextView>(R.id.tvChatEventName).text.toString())
    }

    private fun notifications() = shadowOf(MapScreen.app.getSystemService(NotificationManager::class.java))

    /** The event that tapping [notification] opens. */
    private fun tappedEvent(notification: Notification): String? {
        val push = shadowOf(notification.contentIntent).savedIntent.getParcelableExtra<PushObject>(IntentExtras.PUSH_OBJECT)!!
        // A chat push fills the chat part and an invite fills the invite part, so whichever is
        // present gives the event.
        return push.chatMessageObject?.eventId ?: push.invitePushObject?.eventId
    }

    @Test
    fun eachChatAndInviteNotificationOpensItsOwnEvent() {
        MapScreen.initSdk()
        val events = mapOf("evNear" to "Canal parade", "evPrivate" to "Board meeting")
        for ((eventId, name) in events) {
            VelvatraSDK.handleVelvatraPush(MapScreen.app, push("isChatMessage" to "true", "eventId" to eventId, "title" to "News desk", "message" to "Are you there?"))
            // An invite may come with no text
            VelvatraSDK.handleVelvatraPush(MapScreen.app, push("eventId" to eventId, "eventName" to name, "location" to "52.36,4.9", "message" to ""))
        }

        // Four pushes give four notifications: the two chats get different ids, and no invite
        // replaces a chat.
        assertEquals(4, notifications().allNotifications.size)
        for ((eventId, name) in events) {
            // A chat notification's id is its event's hash
            assertEquals(eventId, tappedEvent(notifications().getNotification(eventId.hashCode())))
            // An invite's notification is found by its title, which is the event name the push
            // carried.
            assertEquals(eventId, tappedEvent(notifications().allNotifications.first {
                it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == name }))
        }
    }

    @Test
    fun aVideoChatPushWithoutItsLinkPostsNothing() {
        MapScreen.initSdk()
        // The push is marked as a video chat but carries no link, so no notification may be
        // posted.
        VelvatraSDK.handleVelvatraPush(MapScreen.app, push("isVideoChatMessage" to "true", "eventId" to "evNear", "title" to "Video chat"))

        assertEquals(0, notifications().allNotifications.size)
    }
}
