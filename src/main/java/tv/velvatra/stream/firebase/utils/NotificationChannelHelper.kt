/*
 * Registers five notification channels on Android 8.0 and later, each under one of the ID
 * constants declared here. Notifications built elsewhere can target a channel by its ID. The main,
 * chat and video chat channels share high importance. The service and uploading channels use
 * default importance and no badge. Display names come from string resources.
 */
package tv.velvatra.stream.firebase.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import tv.velvatra.stream.firebase.R

object NotificationChannelHelper {
    const val CHANNEL_ID = "Velvatra"

    const val CHAT_CHANNEL_ID = "chat_channel"

    const val VIDEO_CHAT_CHANNEL_ID = "video_chat_channel"

    const val SERVICE_CHANNEL_ID = "service_channel"

    const val UPLOADING_CHANNEL_ID = "uploading_channel"

    const val NOTIFICATION_UPLOAD_ID = 1021

    val CHANNEL_NAME: CharSequence = "Velvatra Channel"

    fun createNotificationsChannel(context: Context?) {
        // Channels do not exist below API 26, so nothing happens there; a null context also
        // returns before any channel is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (context == null) {
                return
            }
            val notificationManager = context.getSystemService(
                NotificationManager::class.java
            )

            val name: CharSequence = context.getString(R.string.velvatra_channel_name)
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(CHANNEL_ID, name, importance)
            // A null sound makes this channel silent. The system keeps the sound and importance of
            // an existing channel ID, so later changes here do not reach devices that already
            // created it.
            channel.setSound(null, null)
            channel.setShowBadge(true)
            notificationManager.createNotificationChannel(channel)

            val nameChat: CharSequence = context.getString(R.string.velvatra_channel_chat)
            val chatChannel = NotificationChannel(CHAT_CHANNEL_ID, nameChat, importance)
            chatChannel.setShowBadge(true)
            // Alternating off/on durations in milliseconds: wait 150, vibrate 300, wait 150,
            // vibrate 300.
            chatChannel.vibrationPattern = longArrayOf(150, 300, 150, 300)
            chatChannel.enableVibration(true)
            notificationManager.createNotificationChannel(chatChannel)

            val nameVideoChat: CharSequence = context.getString(R.string.velvatra_channel_video_chat)
            val videoChatChannel =
                NotificationChannel(VIDEO_CHAT_CHANNEL_ID, nameVideoChat, importance)
            videoChatChannel.setShowBadge(true)
            videoChatChannel.vibrationPattern = longArrayOf(150, 300, 150, 300)
            videoChatChannel.enableVibration(true)
            notificationManager.createNotificationChannel(videoChatChannel)

            val nameService: CharSequence? = context.getString(R.string.velvatra_channel_service)
            // Default importance is one step below the high importance above, so these
            // notifications do not appear as heads-up pop-ups.
            val serviceImportance = NotificationManager.IMPORTANCE_DEFAULT
            val serviceChannel =
                NotificationChannel(SERVICE_CHANNEL_ID, nameService, serviceImportance)
            serviceChannel.setSound(null, null)
            serviceChannel.setShowBadge(false)
            notificationManager.createNotificationChannel(serviceChannel)

            val nameUploading: CharSequence? = context.getString(R.string.velvatra_channel_uploading)
            val uploadingImportance = NotificationManager.IMPORTANCE_DEFAULT
            val uploadingChannel =
                NotificationChannel(UPLOADING_CHANNEL_ID, nameUploading, uploadingImportance)
            uploadingChannel.description = context.getString(R.string.velvatra_channel_uploading_description)
            uploadingChannel.setSound(null, null)
            uploadingChannel.setShowBadge(false)
            uploadingChannel.enableLights(false)
            // A non-empty pattern also turns vibration on, so enableVibration(false) must come
            // after it; swapping these two lines would leave the channel vibrating.
            uploadingChannel.vibrationPattern = longArrayOf(0)
            uploadingChannel.enableVibration(false)
            notificationManager.createNotificationChannel(uploadingChannel)
        }
    }
}
