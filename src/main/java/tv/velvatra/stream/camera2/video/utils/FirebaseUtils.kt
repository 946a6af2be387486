/*
 * A single shared object writes broadcast state to the Realtime Database under "broadcasts" and
 * "events". createBroadcastRecord makes the record and returns its generated key, which is used as
 * the broadcast ID. Upload jobs then mark event membership, the end of the stream and full upload
 * against that ID.
 */
package tv.velvatra.stream.camera2.video.utils

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import tv.velvatra.stream.camera2.video.pojos.BroadcastModel
import tv.velvatra.stream.camera2.video.upload.UploadJob
import tv.velvatra.stream.firebase.FirebaseInstanceSingleton
import tv.velvatra.stream.firebase.utils.SnappLog

internal class FirebaseUtils private constructor(private val context: Context) {
    /**
     * Looked up from the shared instance on every access rather than stored.
     */
    private val velvatraFirebase: FirebaseApp
        get() = FirebaseInstanceSingleton.getInstance(context).app

    private val firebaseDatabase: DatabaseReference
        get() = FirebaseDatabase.getInstance(velvatraFirebase).getReference()

    /**
     * The child references are created on first use and reused afterwards.
     */
    private val eventsRef by lazy { firebaseDatabase.child("events") }

    private val broadcastsRef by lazy { firebaseDatabase.child("broadcasts") }

    fun createBroadcastRecord(broadcastModel: BroadcastModel): String {
        return createBroadcastRecord(
            broadcastModel.affiliateId,
            broadcastModel.eventId,
            broadcastModel.location,
            broadcastModel.reporterImageUrl,
            broadcastModel.reporterId,
            broadcastModel.reporterName,
            broadcastModel.storageBucketName,
            broadcastModel.storageBucketCDN,
            broadcastModel.velvatraSdkVersion
        )
    }

    private fun createBroadcastRecord(
        affiliateId: String,
        eventId: String,
        location: String?,
        reporterImageUrl: String?,
        reporterId: String,
        reporterName: String?,
        bucketName: String,

        storageBucketCDN: String,
        velvatraSdkVersion: String
    ): String {
        // push() generates a unique, time-ordered key on the client without writing anything; the
        // record is written below under that key.
        val key = broadcastsRef.push().key!!
        // Both stream URLs are plain concatenation, so storageBucketCDN must end with a slash. For
        // example, base "C/", affiliate "x" and key "k" give
        // "C/x/broadcasts/k/a.m3u8?newSDK=true".
        val broadcastMap = hashMapOf(
            "isNewStreamingSDK" to true,
            "affiliateId" to affiliateId,
            "eventId" to eventId,
            "location" to location,
            "platform" to "android",
            "profile_img_url" to reporterImageUrl,
            "bucketName" to bucketName,
            "reporterId" to reporterId,
            "screen_name" to reporterName,
            "source" to "app",
            "stream_url" to storageBucketCDN + "" + affiliateId + "/" + "broadcasts/" + key + "/" + UploadJob.MAIN_MANIFEST_FILE + "?newSDK=true",
            "stream_url_LQ" to storageBucketCDN + "" + affiliateId + "/" + "broadcasts/" + key + "/" + UploadJob.MAIN_MANIFEST_FILE + "?newSDK=true",
            "streamingServer" to storageBucketCDN,
            "timestamp" to ServerValue.TIMESTAMP,
            "uploaded" to false,
            "sdkVersion" to velvatraSdkVersion,
            "uploadedAllChunks" to false
        )
        // setValue runs asynchronously and its result is not observed, so the key is returned
        // before the write is confirmed.
        broadcastsRef.child(key).setValue(broadcastMap)
        SnappLog.log("FirebaseUtils-> : createBroadcastRecord: broadcastMap: $broadcastMap")
        return key
    }

    fun addBroadcastToEvent(eventId: String, broadcastId: String) {
        eventsRef.child(eventId).child("broadcasts").child(broadcastId).setValue(true)
    }

    /**
     * The flag is written both on the broadcast record and on its entry inside the event.
     */
    fun setBroadcastIsOver(broadcastId: String, eventId: String) {
        broadcastsRef.child(broadcastId).child("isOver").setValue(true)
        eventsRef
            .child(eventId)
            .child("broadcasts")
            .child(broadcastId)
            .child("isOver").setValue(true)
    }

    fun setBroadcastUploadedAllChunks(broadcastId: String) {
        broadcastsRef.child(broadcastId).child("uploadedAllChunks").setValue(true)
    }

    companion object {
        private const val TAG = "FirebaseUtils"
        private var instance: FirebaseUtils? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): FirebaseUtils {
            // Keeps the application context rather than the caller's context; @Synchronized keeps
            // concurrent first calls from creating two instances.
            if (instance == null) instance = FirebaseUtils(context.applicationContext)
            return instance!!
        }
    }
}
