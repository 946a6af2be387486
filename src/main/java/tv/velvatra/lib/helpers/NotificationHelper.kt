/*
 * Turns Firebase data messages into Android notifications for the Velvatra SDK. handleVelvatraPush
 * checks the data map for the key set of each push type and calls the matching show method. Each
 * show method checks the SDK's notification setting and the front activity before it builds and
 * posts. Chat and video chat pushes share per-event state in the VELVATRA_PREFS preferences: the
 * notification id stored under the event id and a JSON array of past message lines. So each event
 * keeps one notification whose expanded view lists its recent lines, while invites and user
 * notices get a fresh id from NotificationIDGenerator for every push.
 */
package tv.velvatra.lib.helpers

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson

import tv.velvatra.lib.R
import tv.velvatra.lib.VelvatraSDK
import tv.velvatra.lib.managers.VelvatraSDKInternal
import tv.velvatra.lib.mapApp.di.application.AppInjector
import tv.velvatra.lib.mapApp.presentation.map.view.MapsActivity
import tv.velvatra.lib.pojos.ChatMessagePushObject
import tv.velvatra.lib.pojos.InvitePushObject
import tv.velvatra.lib.pojos.PushObject
import tv.velvatra.lib.util.BackgroundListener
import tv.velvatra.lib.util.FirebaseUtil
import tv.velvatra.lib.util.FrontActivityManager
import tv.velvatra.lib.util.IntentExtras
import tv.velvatra.lib.util.NotificationIDGenerator
import tv.velvatra.lib.util.Utils
import tv.velvatra.stream.firebase.utils.NotificationChannelHelper
import tv.velvatra.stream.firebase.utils.SnappLog

/**
 * Builds and posts the notifications for Velvatra data pushes: invites, chat, video chat and user
 * notices.
 */
object NotificationHelper {
    const val NOTIFICATION_UPLOAD_ID = 1021
    /**
     * Data key whose value isVelvatraPush reads to decide whether a push belongs to this SDK.
     */
    private const val IS_VELVATRA = "isVelvatra"
    /**
     * A fixed request code shared by every Join action PendingIntent, unlike the tap intents,
     * which use the event id's hash code.
     */
    private const val VIDEO_CHAT_MESSAGE_PUSH_REQUEST_CODE = 208
    private const val TAG = "NotificationHelper"

    @SuppressLint("LogNotTimber")
    fun handleVelvatraPush(context: Context, remoteMessage: RemoteMessage) {
        // Runs before any branch below posts anything, so the channels this helper creates exist
        // by the time a notification names one of them.
        NotificationChannelHelper.createNotificationsChannel(context)

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            val data = remoteMessage.data
            SnappLog.log("NotificationHelper: Message data payload: $data")
            // The branches are separate ifs, not else-ifs, so a payload that matches several key
            // sets posts several notifications. An invite requires isChatMessage to be absent, so
            // a chat payload that also carries eventName and location is not shown as an invite.
            if (data.containsKey("message")
                    && data.containsKey("eventId")
                    && data.containsKey("eventName")
                    && data.containsKey("location")
                    && !data.containsKey("isChatMessage")
            ) {
                showInviteNotification(context.applicationContext,
                        data["message"],
                        data["eventId"],
                        data["eventName"],
                        data["location"])

                // The event id is saved even when showInviteNotification posts nothing because
                // notifications are off or the camera screen is open.
                Utils.saveEventIdLocally(context.applicationContext, data["eventId"])
            }
            // Only the presence of isChatMessage is checked, not its value, so isChatMessage=false
            // still takes this branch. The pushed title must be present, but the notification
            // shows a string resource instead.
            if (data.containsKey("isChatMessage")
                    && data.containsKey("eventId")
                    && data.containsKey("message")
                    && data.containsKey("title")
            ) {
                showChatNotification(context.applicationContext,
                        data["eventId"],
                        data["title"],
                        data["message"])
            }

            //handle video chat message notification
            if (data.containsKey("isVideoChatMessage")
                    && data.containsKey("eventId")
                    && data.containsKey("title")
                    && data.containsKey("videoChatUrl")) {

                // As with chat, isVideoChatMessage only has to be present. The title key is
                // required, but showVideoChatNotification takes its title from a string resource.
                showVideoChatNotification(context.applicationContext,
                        data["eventId"],
                        data["videoChatUrl"])
            }
            val action = data["action"]
            // A null or empty action skips the user notice check, and any action value other than
            // userNotice is ignored here.
            if (!action.isNullOrEmpty()) {
                if (data["action"] == "userNotice"
                        && data.containsKey("eventId")
                        && data.containsKey("message")
                        && data.containsKey("title")
                ) {

                    showUserNoticeNotification(context.applicationContext,
                            data["message"],
                            data["eventId"],
                            data["title"])
                }
            }
        } else {
            SnappLog.log("NotificationHelper-> handleVelvatraPush - >  remoteMessage IS EMPTY")
        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            // A notification payload is only logged; on its own it posts nothing from this method.
            Log.d(TAG, "Message Notification Body: ${it.body}")
        }
    }

    /**
     * This is true only for data pushes that carry an isVelvatra flag set to true.
     */
    fun isVelvatraPush(remoteMessage: RemoteMessage): Boolean {
        return if (remoteMessage.data.isNotEmpty() && remoteMessage.data.containsKey(IS_VELVATRA)) {
            try {
                // Kotlin's String?.toBoolean is true only for "true" in any letter case, so values
                // such as "1" or "yes" give false.
                remoteMessage.data[IS_VELVATRA].toBoolean()
            } catch (ignored: Exception) {
                false
            }
        } else false
    }

    /**
     * Posts an invite unless the SDK has notifications switched off or the camera screen is
     * running. Unlike chat, this check ignores whether the app is in the background. Tapping opens
     * MapsActivity with an InvitePushObject for the event.
     */
    private fun showInviteNotification(context: Context,
                                       message: String?,
                                       eventId: String?,
                                       eventName: String?,
                                       location: String?) {
        val isNotificationsEnabled = VelvatraSDK.isNotificationsEnabled(context)
        val isVideoRecordingActive = FrontActivityManager.isCameraActivityRunning()
        if (isNotificationsEnabled && !isVideoRecordingActive) {

            // Below Android O the upload speed test is started together with the invite; from O
            // on, this method does not start it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                VelvatraSDKInternal.startUploadSpeedTest(context)
            }

            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Utils.locationToGMapUri(location)

            val icon = context.applicationInfo.icon


            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            // Posts on the Velvatra channel id. On Android O and later a notification only shows
            // if that channel exists, which is why handleVelvatraPush creates the channels first.
            val builder = NotificationCompat.Builder(context, "Velvatra")
            // When expanded, the big text style shows the whole capitalized message, with the
            // event name as title and the message repeated as summary.
            val bigText = NotificationCompat.BigTextStyle(builder)
            bigText.bigText(Utils.capitalize(message))
            bigText.setBigContentTitle(Utils.capitalize(eventName))
            bigText.setSummaryText(Utils.capitalize(message))
            builder.setSmallIcon(icon)
            builder.setStyle(bigText)
            builder.setLargeIcon(BitmapFactory.decodeResource(context.resources, icon))
            builder.setContentTitle(Utils.capitalize(eventName))
            builder.setContentText(Utils.capitalize(message))
            builder.setSound(alarmSound)
            // Pattern in milliseconds: start at once, vibrate 1000, pause 1000, vibrate 1000. The
            // LED blinks blue for 3000 on and 3000 off.
            builder.setVibrate(longArrayOf(0, 1000, 1000, 1000))
            builder.setLights(Color.BLUE, 3000, 3000)

            //android notifications priority
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.priority = NotificationManager.IMPORTANCE_MAX
            }
            else {
                builder.priority = NotificationCompat.PRIORITY_MAX
            }

            //notification was tapped - handle
            val actionIntent = Intent(context, MapsActivity::class.java)
            actionIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // The reporter uid is read now and carried in the extra, so MapsActivity gets the uid
            // as it was at push time, not at tap time.
            val currentReporterUid = FirebaseUtil.getInstance(context).currentReporterUid
            val pushObj = PushObject(invitePushObject = InvitePushObject(eventId,
                    message, currentReporterUid, eventName, location))
            actionIntent.putExtra(IntentExtras.PUSH_OBJECT, pushObj)
            // PendingIntent matching ignores extras, so each event gets its own request code;
            // otherwise FLAG_UPDATE_CURRENT would give every older invite the newest push object.
            val pendIntent = PendingIntent.getActivity(context, eventId.hashCode(), actionIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            builder.setContentIntent(pendIntent)
            val notification = builder.build()
            // Auto-cancel is added to the flags the builder set, so a tap dismisses the notification.
            notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
            // The id comes from NotificationIDGenerator rather than from eventId, so invites do
            // not use the per-event id that chat keeps in preferences.
            val notificationId = NotificationIDGenerator.getID()
            notificationManager.notify(notificationId, notification)

            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // A 500 ms buzz straight from the vibrator service after posting, on top of the
            // pattern set on the builder.
            vibrator.vibrate(500)

            AppInjector.buildComponent(context)
        } else {
            SnappLog.log("NotificationHelper-> showInviteNotification - > NOTIFICATIONS DISABLED ")
        }
    }

    /**
     * Posts or updates the one notification for an event's chat. Its id and message history live
     * in preferences keyed by eventId, so repeated pushes for one event replace a single
     * notification whose expanded view shows the latest lines.
     */
    private fun showChatNotification(context: Context,
                                     eventId: String?,
                                     title: String?,
                                     message: String?) {

        if (VelvatraSDK.isNotificationsEnabled(context)) {

            SnappLog.log("NotificationHelper-> showChatNotification NOTIFICATIONS ENABLED")

            // the pushed title is not shown, the chat push title resource is used instead
            val title = context.resources.getString(R.string.velvatra_chat_message_push_title)

            // While the app is in front, the push is dropped if the camera screen is running or
            // this event's chat is open. In the background it is shown whenever notifications are
            // enabled.
            if (!BackgroundListener.isAppInBackground && (FrontActivityManager.isCameraActivityRunning()
                            || FrontActivityManager.isChatActivityRunningWithChat(eventId))) {
                return
            }

            val icon = context.applicationInfo.icon
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val packageName = context.packageName
            // The expanded view starts with just the new message; fillExpandableNotificationFromSP
            // later overwrites its text with the stored history.
            val remoteViews = getRemoteView( packageName,
                    R.layout.custom_expanded_notification, icon, title, message)
            val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val notificationBuilder = NotificationCompat.Builder(context, "chat_channel")

            val bigText = NotificationCompat.BigTextStyle(notificationBuilder)
            bigText.bigText(Utils.capitalize(message))
            bigText.setBigContentTitle(Utils.capitalize(title))
            bigText.setSummaryText(Utils.capitalize(message))

            notificationBuilder
                    .setSmallIcon(icon)
                    .setStyle(bigText)
                    .setLargeIcon(BitmapFactory.decodeResource(context.resources, icon))
                    .setContentTitle(Utils.capitalize(title))
                    .setContentText(Utils.capitalize(message))
                    .setSound(alarmSound)
                    .setVibrate(longArrayOf(0, 1000, 1000, 1000))
                    .setLights(Color.BLUE, 3000, 3000)
                    .setGroup("chat_channel")
                    .setCustomBigContentView(remoteViews)

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.resources, icon))
                notificationBuilder.priority = NotificationCompat.PRIORITY_MAX
            }
            else {
                notificationBuilder.priority = NotificationManager.IMPORTANCE_MAX
            }

            //notification was tapped - handle
            val actionIntent = Intent(context, MapsActivity::class.java)
            actionIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val firebaseUtil = FirebaseUtil.getInstance(context)
            actionIntent.putExtra(IntentExtras.PUSH_OBJECT, PushObject(
                    ChatMessagePushObject(eventId, firebaseUtil.currentReporterUid)))
            // One request code per event, so a later push for another event keeps its extras off
            // this notification's tap.
            val pendIntent = PendingIntent.getActivity(context, eventId.hashCode(), actionIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            notificationBuilder.setContentIntent(pendIntent)
            // A stored id wins, so a repeated push for one event replaces that event's
            // notification. A first push falls back to the event id's hash, and a null eventId
            // gives 0. The stored id is that same hash, so both paths normally give one number; a
            // hash of -1 would read as absent and be computed again as -1.
            var notificationID = getNotificationIdIfExist(context, eventId)
            if(notificationID == -1) {
                notificationID = eventId?.hashCode() ?: 0
            }
            // Order matters: storing first puts this message into the history that the fill reads,
            // and the fill runs before notify so the posted notification carries the history.
            storeNotificationMsgToSP(context, message, notificationID, eventId)
            fillExpandableNotificationFromSP(context, remoteViews, eventId)
            notificationManager.notify(notificationID, notificationBuilder.build())
            AppInjector.buildComponent(context)
        } else {
            SnappLog.log("NotificationHelper-> showInviteNotification - > NOTIFICATIONS DISABLED ")
        }
    }


    /**
     * Posts a notice with the pushed title and message, under the same foreground suppression as
     * chat. Each notice gets a generated id and keeps no stored history. Tapping opens the event
     * through a chat push object.
     */
    private fun showUserNoticeNotification(context: Context,
                                     message: String?,
                                     eventId: String?,
                                     eventTitle: String?) {

        if (VelvatraSDK.isNotificationsEnabled(context)) {

            if (!BackgroundListener.isAppInBackground && (FrontActivityManager.isCameraActivityRunning()
                            || FrontActivityManager.isChatActivityRunningWithChat(eventId))) {
                return
            }

            val icon = context.applicationInfo.icon
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val notificationBuilder = NotificationCompat.Builder(context, "Velvatra")

            val bigText = NotificationCompat.BigTextStyle(notificationBuilder)
            bigText.bigText(Utils.capitalize(message))
            bigText.setBigContentTitle(Utils.capitalize(eventTitle))
            bigText.setSummaryText(Utils.capitalize(message))

            // Uses the system default vibration rather than the fixed pattern that invites and
            // chat set.
            notificationBuilder
                    .setSmallIcon(icon)
                    .setStyle(bigText)
                    .setLargeIcon(BitmapFactory.decodeResource(context.resources, icon))
                    .setContentTitle(Utils.capitalize(eventTitle))
                    .setContentText(Utils.capitalize(message))
                    .setSound(alarmSound)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setLights(Color.BLUE, 3000, 3000)

            //android notifications priority
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                notificationBuilder.priority = NotificationManager.IMPORTANCE_MAX
            }
            else {
                notificationBuilder.priority = NotificationCompat.PRIORITY_MAX
            }


            //notification was tapped - handle
            val actionIntent = Intent(context, MapsActivity::class.java)
            actionIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val firebaseUtil = FirebaseUtil.getInstance(context)
            actionIntent.putExtra(IntentExtras.PUSH_OBJECT, PushObject(
                    ChatMessagePushObject(eventId, firebaseUtil.currentReporterUid)))
            // The same per-event request code as chat: user notices and chat notifications of one
            // event share one PendingIntent, which opens that event.
            val pendIntent = PendingIntent.getActivity(context, eventId.hashCode(), actionIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            notificationBuilder.setContentIntent(pendIntent)
            notificationBuilder.setContentIntent(pendIntent)

            val notification = notificationBuilder.build()
            notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL

            notificationManager.notify(NotificationIDGenerator.getID(), notification)

            AppInjector.buildComponent(context)
        }
        else {
            SnappLog.log("NotificationHelper-> showInviteNotification - > NOTIFICATIONS DISABLED ")
        }
    }


    /**
     * Posts the video chat prompt into the same per-event slot as chat. It reads and writes the
     * same preference keys, so it replaces the event's chat notification and adds the fixed line
     * below to that event's history.
     */
    private fun showVideoChatNotification(context: Context,
                                          eventId: String?,
                                          videoChatUrl: String?) {

        if (VelvatraSDK.isNotificationsEnabled(context)) {
            SnappLog.log("NotificationHelper-> showChatNotification NOTIFICATIONS ENABLED")

            val title = context.resources.getString(R.string.velvatra_video_chat_message_push_title)

            if (!BackgroundListener.isAppInBackground && (FrontActivityManager.isCameraActivityRunning()
                            || FrontActivityManager.isChatActivityRunningWithChat(eventId))) {
                return
            }

            // The line shown and stored for every video chat push; the payload's own message, if
            // any, is not passed in.
            val message = "Join Video Chat"

            val icon = context.applicationInfo.icon
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val remoteViews = getRemoteView( context.packageName,
                    R.layout.custom_expanded_notification, icon, title, message)


            //notification was tapped - handle
            val actionIntent = Intent(context, MapsActivity::class.java)
            actionIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val firebaseUtil = FirebaseUtil.getInstance(context)
            actionIntent.putExtra(IntentExtras.PUSH_OBJECT, PushObject(
                    ChatMessagePushObject(eventId, firebaseUtil.currentReporterUid)))

            // The Join action opens videoChatUrl through ACTION_VIEW, so whatever app handles that
            // URL receives it.
            val joinIntent = Intent(Intent.ACTION_VIEW, Uri.parse(videoChatUrl))

            // The join intent is told apart by its data URI. The tap intent gets the per-event
            // request code that chat uses, so it keeps its own event's extras.
            val joinPendingIntent = PendingIntent.getActivity(context, VIDEO_CHAT_MESSAGE_PUSH_REQUEST_CODE, joinIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val pendIntent = PendingIntent.getActivity(context, eventId.hashCode(), actionIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

            // DecoratedCustomViewStyle wraps the custom views in the system header and action row.
            // The collapsed view uses custom_notification with the single line, and the expanded
            // view is the remoteViews that receives the history. setAutoCancel dismisses the
            // notification on tap.
            val notificationBuilder = NotificationCompat.Builder(context, "video_chat_channel")
                    .setSmallIcon(context.applicationInfo.icon)
                    .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(getRemoteView(context.packageName,
                            R.layout.custom_notification, context.applicationInfo.icon, title, message))
                    .setCustomBigContentView(remoteViews)
                    .setShowWhen(true)
                    .setGroup("video_chat_channel")
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setAutoCancel(true)
                    .addAction(R.drawable.camera_rotate, "Join", joinPendingIntent)

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.resources, icon))
                notificationBuilder.priority = NotificationCompat.PRIORITY_MAX
            }
            else {
                notificationBuilder.priority = NotificationManager.IMPORTANCE_MAX
            }

            notificationBuilder.setContentIntent(pendIntent)
            // Same id lookup as chat, so chat and video chat pushes for one event share one
            // notification id.
            var notificationID = getNotificationIdIfExist(context, eventId)
            if(notificationID == -1) {
                notificationID = eventId?.hashCode() ?: 0
            }
            storeNotificationMsgToSP(context, message, notificationID, eventId)
            fillExpandableNotificationFromSP(context, remoteViews, eventId)
            notificationManager.notify(notificationID, notificationBuilder.build())
            AppInjector.buildComponent(context)
        } else {
            SnappLog.log("NotificationHelper-> showInviteNotification - > NOTIFICATIONS DISABLED ")
        }
    }


    /**
     * Returns the id stored under the bare eventId key in VELVATRA_PREFS, or -1 when none is
     * stored. That key sits in the same file as the NOTIFICATION_CHAT_MSG entries.
     */
    private fun getNotificationIdIfExist(context: Context, eventId: String?): Int {
        val prefs: SharedPreferences = context.getSharedPreferences("VELVATRA_PREFS", Context.MODE_PRIVATE)
        return prefs.getInt(eventId, -1)
    }

    //fill Custom Expandable Notification with previous messages
    private fun fillExpandableNotificationFromSP(context: Context, contentView: RemoteViews, eventId: String?) {
        // Precondition: storeNotificationMsgToSP has already written this eventId's array, since
        // Gson returns null for null input. Both callers store just before they call this.
        val gson = Gson()
        val prefs: SharedPreferences = context.getSharedPreferences("VELVATRA_PREFS", Context.MODE_PRIVATE)
        val json = prefs.getString("NOTIFICATION_CHAT_MSG" + eventId, null)
        val storedMessages = gson.fromJson(json, Array<String>::class.java)
        val list: List<*> = storedMessages.asList()
        val sb = StringBuilder()
        // Only the last six stored lines are shown: with 9 stored, firstIndex is 3 and indices 3
        // to 8 appear.
        val firstIndex: Int = if (list.size > 6) {
            list.size - 6
        } else {
            0
        }
        for (i in firstIndex until list.size) {
            // Lines longer than 35 characters keep their first 34 and end with " ...". A
            // 40-character line shows 34 characters plus the suffix, while a 35-character line is
            // shown whole.
            if ((list[i] as String).length > 35) {
                val shortenedMessage = (list[i] as String).substring(0, 34)
                sb.append("$shortenedMessage ...")
            } else {
                sb.append(list[i] as String)
            }
            // Each line ends with an HTML break, and Html.fromHtml turns the whole string into
            // styled text, so markup inside a message is read as HTML as well.
            sb.append("<br>")
        }
        // Overwrites the text that getRemoteView set to the single new message.
        contentView.setTextViewText(R.id.text, Html.fromHtml(sb.toString()))
    }

    /**
     * Appends the message to this event's JSON array. It records the notification id both under
     * the event id and under NOTIFICATION_CHAT_MSG_ID, which holds the last id written for any
     * event.
     */
    private fun storeNotificationMsgToSP(context: Context?,
                                         message: String?,
                                         notificationID: Int,
                                         eventId: String?) {
        if(context != null) {
            val gson = Gson()
            val prefs: SharedPreferences = context.getSharedPreferences("VELVATRA_PREFS", Context.MODE_PRIVATE)
            val list: MutableList<String?>
            if (prefs.getString("NOTIFICATION_CHAT_MSG" + eventId, null) == null) {
                list = ArrayList()
            } else {
                list = gson.fromJson(prefs.getString("NOTIFICATION_CHAT_MSG" + eventId, null),
                        Array<String?>::class.java).toMutableList()
            }
            // The stored list keeps every line; only fillExpandableNotificationFromSP limits what
            // is shown, to six.
            list.add(message)


            // Three separate apply calls, each written to disk in the background. The in-memory
            // preferences change at once, so the fill that follows already reads the new array.
            prefs.edit().putInt(eventId, notificationID).apply()
            prefs.edit().putInt("NOTIFICATION_CHAT_MSG_ID", notificationID).apply()
            prefs.edit().putString("NOTIFICATION_CHAT_MSG" + eventId, gson.toJson(list)).apply()
        }
    }


    /**
     * Fills a custom layout that has image, title and text views; custom_expanded_notification and
     * custom_notification are both built through it. Below Android N the image view is hidden.
     */
    private fun getRemoteView(packageName: String, layoutId: Int, icon: Int, title: String?, message: String?): RemoteViews {
        val remoteViews = RemoteViews(packageName, layoutId)
        remoteViews.setImageViewResource(R.id.image, icon)
        remoteViews.setTextViewText(R.id.title, title)
        remoteViews.setTextViewText(R.id.text, message)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            remoteViews.setViewVisibility(R.id.image, View.GONE)
        }
        return remoteViews
    }

    private fun vibrate(context: Context) {
        val vibratorService = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibratorService.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibratorService.vibrate(500)
        }
    }

}
