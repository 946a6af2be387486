/*
 * Runs a foreground Android service that uploads a queued list of media objects to a Firebase
 * storage bucket, then records each finished file in Firebase as a broadcast or an image and posts
 * a chat message about it. An ACTION_START intent stores the list in prefs and posts one runnable
 * per object. Each runnable resolves a short address, then creates a FirebaseStorageUploader whose
 * progress callback averages uploadPercent across the whole list into the foreground notification
 * and UploadProgressSingleton. Completion callbacks write the records and stop the service once
 * the percentages add up to 100 per object. ACTION_CANCEL or a failed upload call cancels every
 * started uploader, and the isCanceled flag keeps late address callbacks from starting new
 * uploads.
 */
package tv.velvatra.lib.services

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.gson.Gson

import java.util.ArrayList

import tv.velvatra.lib.R
import tv.velvatra.lib.VelvatraSDK
import tv.velvatra.lib.databaseTypes.ChatUser
import tv.velvatra.lib.interfaces.IGeoLocationAddressCallback
import tv.velvatra.lib.managers.VelvatraLocationManager
import tv.velvatra.lib.pojos.UploadVideoObject
import tv.velvatra.lib.sharedPrefs.IPrefsProvider
import tv.velvatra.lib.sharedPrefs.PrefsProvider
import tv.velvatra.lib.util.FirebaseUtil
import tv.velvatra.lib.util.NotificationIDGenerator
import tv.velvatra.lib.util.UploadProgressSingleton
import tv.velvatra.stream.camera2.video.pojos.StreamingServerModel
import tv.velvatra.stream.camera2.video.upload.FirebaseStorageUploader
import tv.velvatra.stream.firebase.sharedPrefs.PreferencesHelper
import tv.velvatra.stream.firebase.utils.NotificationChannelHelper
import tv.velvatra.stream.firebase.utils.SnappLog

class UploadingMediaService : BaseService() {
    private var firebaseStorageUploader: FirebaseStorageUploader? = null
    /**
     * Every uploader created is kept here so a cancel can stop all of them;
     * firebaseStorageUploader only points at the most recent one.
     */
    private val firebaseStorageUploaders = ArrayList<FirebaseStorageUploader>()

    private lateinit var prefsProvider: IPrefsProvider

    private var handler: Handler? = null

    private var runnable: Runnable? = null
    /**
     * The same objects the progress callbacks write uploadPercent into, so both the averaged
     * progress and allUploadsAreDone read live values from this list.
     */
    private var uploadingVideoObjects: ArrayList<UploadVideoObject>? = null

    private var tsIntent: Intent? = null

    /**
     * Overwritten for each queued object, so it ends up holding the last object's event;
     * doWhenUploadComplete uses it only when an object has no eventId of its own.
     */
    private var eventId: String? = null

    /**
     * Only cancelUploadAndKillService sets this, and nothing here sets it back to false for the
     * life of the instance.
     */
    private var isCanceled = false

    private fun allUploadsAreDone(): Boolean {
        var isDone = false

        Log.d(
            TAG,
            "allUploadsAreDone? : ${uploadingVideoObjects?.map { it.uploadPercent }
                ?.sum()}"
        )
        uploadingVideoObjects?.let { videoObjects ->
            val totalProgress = videoObjects.map { it.uploadPercent }
                .sum()
            // Done only when the sum equals 100 per object: for example, 100, 100 and 80 give 280,
            // not 300, so this is false. A null list leaves it false, while an empty list gives 0
            // == 0, which is true.
            isDone = totalProgress == videoObjects.size * 100
        }

        return isDone
    }

    /**
     * Stays "" because onStartCommand reads its action into a local of the same name; both
     * notification builders wrap this field in the Intent for their content PendingIntent.
     */
    private var action: String = ""

    private fun cancelUploadAndKillService() {
        UploadProgressSingleton.uploadCanceled()
        // The flag is set before the uploaders are cancelled, so an address callback that arrives
        // later returns early instead of creating a new uploader.
        isCanceled = true
        firebaseStorageUploaders.forEach { it.cancelUploadTask() }
        killService()
    }

    private fun continueUploadWithFirebase(
        path: String,
        originalFileName: String,
        eventId: String,
        shortAddress: String?,
        uploadVideoObject: UploadVideoObject?
    ) {
        // A file whose address came back after the cancel is not uploaded.
        if (isCanceled) return
        val filePath = uploadVideoObject?.uri
        Log.d(TAG, "File path : $filePath")

        var uploadedFileName = originalFileName
        // The extension keeps the dot, e.g. "clip.mp4" gives ".mp4"; a name without a dot gives "".
        val extension = originalFileName.substring(
            originalFileName.lastIndexOf(".").takeIf { it >= 0 } ?: originalFileName.length,
            originalFileName.length
        )
        // The broadcast id becomes both the storage folder and the file name base: an id "abc" for
        // "clip.mp4" gives folder "uploads/abc" and file "abc.mp4".
        val uploadedMediaId = FirebaseUtil.getInstance(this)
            .broadcastId

        uploadedFileName = "$uploadedMediaId$extension"

        val childrenFolder = if (uploadVideoObject?.isImageFile == true) {
            "images"
        } else {
            "uploads"
        }
        firebaseStorageUploader = FirebaseStorageUploader(
            applicationContext,
            uploadsBucket,
            "$childrenFolder/$uploadedMediaId",
            VelvatraSDK.getAffiliateId(applicationContext)
        )
        // The uploader is registered before its upload starts, so a cancel that arrives
        // mid-transfer still reaches it.
        firebaseStorageUploaders.add(firebaseStorageUploader!!)

        try {
            firebaseStorageUploader?.uploadObjectFromURI(uploadedFileName, filePath, { file ->
                Log.d(TAG, "finished uploading : ${file.name}")
                // The stored list in prefs is cleared as soon as any single file finishes, even
                // while others are still uploading.
                prefsProvider.setUploadingVideoObject(null)

                doWhenUploadComplete(
                    path,
                    originalFileName,
                    uploadedMediaId,
                    shortAddress,
                    uploadVideoObject
                )
            }, { taskSnapshot ->
                val percentage =
                    ((taskSnapshot.bytesTransferred.toFloat() / taskSnapshot.totalByteCount) * 100).toInt()

                uploadVideoObject?.uploadPercent = percentage
                val count = uploadingVideoObjects?.size ?: 1
                // Average progress over all queued uploads
                val totalJobPercent =
                    (uploadingVideoObjects?.map { it.uploadPercent }
                        ?.sum() ?: 1) / count

                Log.d(
                    TAG,
                    "onProgressChanged: ${taskSnapshot.bytesTransferred} ${taskSnapshot.totalByteCount} $percentage"
                )
                Log.d(TAG, "onProgressChanged: totalJobPercent $totalJobPercent")

                // Calling startForeground again with the same id replaces the ongoing
                // notification, so it shows the new average.
                startForeground(
                    NOTIFICATION_ID,
                    updateProgressNotification(totalJobPercent, false)
                )
                UploadProgressSingleton.updateProgress(totalJobPercent)
            })
        } catch (e: Exception) {
            // Any exception from the uploadObjectFromURI call is reported through the singleton
            // and cancels every uploader, not just this one.
            UploadProgressSingleton.uploadError(e.message)
            cancelUploadAndKillService()
        }
    }

    /**
     * Writes an uploaded-broadcast record for the event under the media id with the optional
     * address, then hands back the same name it was given.
     */
    private fun createBroadcast(
        broadcastFileName: String,
        shortAddress: String?,
        eventId: String
    ): String? {
        var reporterName = prefsProvider.currentReporterName
        var photoUrl = ""
        val user = FirebaseUtil.getInstance(applicationContext)
            .currentUser

        if (user != null) {
            if (user.displayName != null) reporterName = user.displayName!!
            if (user.photoUrl != null) photoUrl = user.photoUrl.toString()
        }

        FirebaseUtil.getInstance(applicationContext)
            .createUploadedBroadcast(
                eventId,
                broadcastFileName,
                shortAddress
            )

        return broadcastFileName
    }

    /**
     * The image counterpart of createBroadcast: it writes an uploaded-image record and returns the
     * name passed in.
     */
    private fun createImageRecord(
        broadcastFileName: String,
        shortAddress: String?,
        eventId: String
    ): String? {
        FirebaseUtil.getInstance(applicationContext)
            .createUploadedImage(
                eventId,
                broadcastFileName,
                shortAddress
            )

        return broadcastFileName
    }

    private fun doWhenUploadComplete(
        path: String,
        originalFileName: String,
        uploadedMediaId: String,
        shortAddress: String?,
        uploadVideoObject: UploadVideoObject?
    ) {
        // Each object's own event, not the last one queued.
        val eventId = uploadVideoObject?.eventId ?: this.eventId
        if (uploadVideoObject?.isImageFile == true) {
            // Throws if neither the object nor the service field holds an event id.
            createImageRecord(uploadedMediaId, shortAddress, eventId!!)
        } else {
            createBroadcast(uploadedMediaId, shortAddress, eventId!!)

        }
        // Only videos are attached to the event as broadcasts; images get just their image record.
        if (uploadVideoObject?.isImageFile != true) {
            FirebaseUtil.getInstance(applicationContext)
                .addUploadedBroadcastToEvent(
                    eventId,
                    uploadedMediaId
                )
        }
        val message = applicationContext.getString(
            R.string.velvatra_chat_message_file_upload_success_place_holder,
            originalFileName
        )

        // An empty original name falls back to the generic success text instead of the placeholder
        // version.
        val finalMessage = if (TextUtils.isEmpty(originalFileName)) {
            applicationContext.getString(R.string.velvatra_chat_message_file_upload_success)
        } else {
            message
        }
        FirebaseUtil.getInstance(applicationContext)
            .createChatMessage(
                eventId, finalMessage,
                chatUser, FirebaseUtil.ChatType.VIDEO_UPLOADED
            )
        showUploadCompletedNotification()

        // Every completed file runs this check, but only the one that finds the sum complete
        // reports completion and stops the service.
        if (allUploadsAreDone()) {
            UploadProgressSingleton.uploadCompleted()
            killService()
        }
    }

    /**
     * A new ChatUser is built on each read from the current reporter data held by FirebaseUtil.
     */
    private val chatUser: ChatUser
        private get() {
            val uid = FirebaseUtil.getInstance(applicationContext)
                .currentReporterUid
            var name = FirebaseUtil.getInstance(applicationContext)
                .getCurrentReporterName()
            val photoUrl = FirebaseUtil.getInstance(applicationContext)
                .getCurrentUserPhotoUrl()
            return ChatUser(uid, name, photoUrl)
        }

    /**
     * Drops the pending runnable still held in the field, unregisters the progress callback, stops
     * the helper service if tsIntent was set, removes the foreground notification and then stops
     * the service itself.
     */
    private fun killService() {
        runnable?.let { handler?.removeCallbacks(it) }
        UploadProgressSingleton.unregisterCallback()
        if (tsIntent != null) stopService(tsIntent)
        stopForeground(true)
        stopSelf()
    }

    private fun uploadWithFirebase(
        path: String,
        originalFileName: String,
        eventId: String,
        uploadVideoObject: UploadVideoObject
    ) {
        // Reports 1% before any bytes move, so observers see the upload as started while the
        // address is still being resolved.
        UploadProgressSingleton.updateProgress(1)
        // Resolve a short address first; the upload continues either way
        VelvatraLocationManager.getLocationNameFromLatLang(this, object : IGeoLocationAddressCallback {
            override fun onAddressName(shortAddress: String?) {
                continueUploadWithFirebase(
                    path,
                    originalFileName,
                    eventId,
                    shortAddress,
                    uploadVideoObject
                )
            }

            override fun onFailure() {
                continueUploadWithFirebase(
                    path,
                    originalFileName,
                    eventId,
                    null,
                    uploadVideoObject
                )
            }
        })
    }

    /**
     * The uploadsBucket default is kept unless the streaming server JSON in PreferencesHelper
     * parses to a model with a non-empty bucket. Parse errors and a null model are logged and
     * otherwise ignored.
     */
    override fun onCreate() {
        super.onCreate()
        NotificationChannelHelper.createNotificationsChannel(applicationContext)
        prefsProvider = PrefsProvider(applicationContext)

        val gson = Gson()
        var streamServer: StreamingServerModel? = null

        try {
            val streamingServerString = PreferencesHelper.getInstance(applicationContext).streamingServerStr

            streamServer = gson.fromJson(streamingServerString, StreamingServerModel::class.java)
            // The !! throws on a null parse result, and the catch below logs that case as well.
            SnappLog.log("UploadingMediaService-> streamServer: ${streamServer!!.uploadsBucket}")
        } catch (e : Exception) {
            SnappLog.log("UploadingMediaService-> ERROR: ${e.message}")
        }

        if (!streamServer?.uploadsBucket.isNullOrEmpty()) {
            uploadsBucket = streamServer?.uploadsBucket
        }
    }

    /**
     * Default bucket, used whenever onCreate finds no non-empty bucket in prefs.
     */
    private var uploadsBucket: String? = "velvatra-uploads-eu-prod"

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        // Every branch returns START_NOT_STICKY, so the system does not restart the service with a
        // null intent after killing it.
        super.onStartCommand(intent, flags, startId)

        val action = intent?.action
        SnappLog.log("UploadingService: onStartCommand->action-> $action")
        if (action == ACTION_START) {
            // A start intent without extras stops the service at once, before any foreground
            // notification is shown.
            if (intent!!.extras == null) {
                killService()
                return START_NOT_STICKY
            }
            // The service enters the foreground at 0% before any upload is queued.
            startForeground(NOTIFICATION_ID, updateProgressNotification(0, false))
            val objectsToUpload =
                intent.getParcelableArrayListExtra<UploadVideoObject>(UPLOAD_OBJECT)
            prefsProvider.setUploadingVideoObject(objectsToUpload)
            uploadingVideoObjects = objectsToUpload
            objectsToUpload?.forEach { videoToUpload ->
                eventId = videoToUpload.eventId
                Log.d(TAG, "File name : ${videoToUpload.fileName}")
                // Each upload is posted to this thread's looper, so uploads begin only after
                // onStartCommand returns, in list order.
                handler = Handler(Looper.myLooper()!!)
                runnable = Runnable {
                    uploadWithFirebase(
                        videoToUpload.filePath!!,
                        videoToUpload.fileName!!, videoToUpload.eventId!!, videoToUpload
                    )
                }
                handler!!.post(runnable!!)
            }
        } else if (action == ACTION_CANCEL) {
            // A cancel clears the stored list before stopping every uploader.
            prefsProvider.setUploadingVideoObject(null)
            cancelUploadAndKillService()
        } else {
            killService()
        }
        return START_NOT_STICKY
    }

    /**
     * The completion notice is posted under NotificationIDGenerator.getID() rather than
     * NOTIFICATION_ID.
     */
    private fun showUploadCompletedNotification() {
        val notifyIntent = Intent(action)
        val pendingIntent = PendingIntent.getActivity(
            this, 0, notifyIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val builder = NotificationCompat.Builder(this, "uploading_channel")
            .setContentTitle(getString(R.string.velvatra_uploading_video_success_message))
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(applicationContext.applicationInfo.icon)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
        val notification = builder.build()
        // Assigning the flags replaces the ongoing flag that setOngoing set, leaving only
        // auto-cancel, so the user can dismiss the notification by tapping it.
        notification.flags = Notification.FLAG_AUTO_CANCEL
        // A new id from NotificationIDGenerator is used for each completed file, so the notices do
        // not overwrite one another.
        notificationManager.notify(NotificationIDGenerator.getID(), notification)
    }

    private fun updateProgressNotification(
        progress: Int,
        isCompressingType: Boolean
    ): Notification {
        val notifyIntent = Intent(action)
        val pendingIntent = PendingIntent.getActivity(
            this, 101, notifyIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val builder = NotificationCompat.Builder(this, "uploading_channel")

        // The Cancel button sends ACTION_CANCEL back to this service, where onStartCommand cancels
        // every upload.
        val cancelIntent = Intent(applicationContext, UploadingMediaService::class.java)
        cancelIntent.action = ACTION_CANCEL
        val pendingCancelIntent = PendingIntent.getService(
            this,
            0,
            cancelIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        if (isCompressingType) {
            val notificationTitle = getString(R.string.velvatra_push_title_compressing_video)
            builder.setContentTitle(getString(R.string.velvatra_push_message_compressing_video))
            builder.setContentText(notificationTitle)
            builder.setVibrate(longArrayOf(0L))
            builder.setWhen(System.currentTimeMillis())
            builder.setSmallIcon(applicationContext.applicationInfo.icon)
            builder.setContentIntent(pendingIntent)
            builder.addAction(
                R.mipmap.ic_close,
                getString(R.string.velvatra_cancel),
                pendingCancelIntent
            )
        } else {
            val notificationTitle = getString(R.string.velvatra_push_title_uploading_video)
            val title = "$progress%"
            builder.setContentTitle(title)
            builder.setTicker(title)
            builder.setContentText(notificationTitle)
            builder.setVibrate(longArrayOf(0L))
            // The bar's maximum is 100, matching the averaged percent passed in as progress.
            builder.setProgress(100, progress, false)
            builder.setWhen(System.currentTimeMillis())
            builder.setSmallIcon(applicationContext.applicationInfo.icon)
            builder.setContentIntent(pendingIntent)
            builder.addAction(
                R.mipmap.ic_close,
                getString(R.string.velvatra_cancel),
                pendingCancelIntent
            )
        }
        builder.setOngoing(true)
        return builder.build()
    }

    companion object {
        /**
         * Intent extra key for the parcelable list of UploadVideoObject read in onStartCommand.
         */
        const val UPLOAD_OBJECT = "uploadObject"
        const val ACTION_START = "start"
        const val ACTION_CANCEL = "cancel"
        private const val TAG = "UploadingService"
        /**
         * Id shared by every startForeground call, so progress updates replace one another in a
         * single notification.
         */
        private const val NOTIFICATION_ID = 101
    }
}
