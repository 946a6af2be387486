/*
 * Fetches streaming-server entries from the Realtime Database once and delivers them as a Stack
 * through a cold Flow. It also queues a task for an ended broadcast and writes the reporter's
 * bandwidth score to Firestore. The only shared state is affiliateId: setReporterBandwidthSpeed
 * stores it before reading currentReporterDocumentRef. Until a non-empty id is stored, that
 * reference is null.
 */
package tv.velvatra.stream.camera2.video.repositories

import android.content.Context

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.SetOptions

import java.util.Stack

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

import tv.velvatra.stream.camera2.video.pojos.StreamingServerModel
import tv.velvatra.stream.firebase.api.NetworkConsts
import tv.velvatra.stream.firebase.api.ResultItem
import tv.velvatra.stream.firebase.repositories.FirebaseRepository
import tv.velvatra.stream.firebase.utils.SnappLog

class BroadcastingRepository(private val context: Context) : FirebaseRepository(context) {

    private var affiliateId: String? = null

    companion object {
        private const val TAG = "BroadcastingRepository"
    }

    val firebaseDatabaseRef get() = firebaseDatabase

    /**
     * Points to affiliates/{affiliateId}/reporters/{uid} only when affiliateId is non-empty and a
     * user is signed in. Otherwise it yields null, so any write made through it is skipped.
     */
    private val currentReporterDocumentRef
        get() = when (affiliateId.isNullOrEmpty()) {
            true -> null
            else -> when (currentFirebaseUser) {
                null -> null
                else -> fireStoreDb.collection("affiliates").document(affiliateId!!)
                    .collection("reporters").document(currentFirebaseUser!!.uid)
            }
        }

    /**
     * Each collection registers a single-value listener. The flow stays open until the collector
     * cancels, because nothing calls close after the data arrives.
     */
    fun getStreamServerCallback(): Flow<ResultItem<Stack<StreamingServerModel>>> = callbackFlow {
        val valueEventListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val stackOfServers = Stack<StreamingServerModel>()
                snapshot.children.forEach { dataSnapshot ->
                    try {
                        // A child is pushed only if it has all four keys; any other child is
                        // skipped without a message. Because a Stack is used, the last qualifying
                        // child ends up on top.
                        if (dataSnapshot.hasChild("region")
                            && dataSnapshot.hasChild(
                                "speedTestServer"
                            )
                            && dataSnapshot.hasChild(
                                "streamingServer"
                            )
                            && dataSnapshot.hasChild(
                                "viewingServer"
                            )
                        ) {
                            stackOfServers.push(dataSnapshot.getValue(StreamingServerModel::class.java))
                        }
                    } catch (e: Exception) {
                        // A child that fails to convert sends a Failure, but the loop goes on. A
                        // Success with the remaining servers is still sent afterwards, so a
                        // collector can receive both.
                        trySendBlocking(ResultItem.Failure(NetworkConsts.INTERNAL_ERROR, e.message))
                    }
                }
                trySendBlocking(ResultItem.Success(stackOfServers))
            }

            override fun onCancelled(error: DatabaseError) {
                trySendBlocking(ResultItem.Failure(NetworkConsts.INTERNAL_ERROR, error.message))
            }
        }

        firebaseDatabase.getDatabase()
            .getReference("streamingServers")
            .addListenerForSingleValueEvent(valueEventListener)

        // Runs when the collector cancels and removes the listener, so a read that has not
        // finished yet no longer calls back.
        awaitClose {
            firebaseDatabase.getDatabase()
                .getReference("streamingServers")
                .removeEventListener(valueEventListener)
        }

    }

    fun queueBroadcastHandlerService(eventId: String?, broadcastId: String?, broadcastDuration: Long) {
        // If either id is null or empty, nothing is written.
        if (!eventId.isNullOrEmpty() && !broadcastId.isNullOrEmpty()) {
            val params = HashMap<String, Any?>()
            val rootRef =
                firebaseDatabase.child("queues").child("handelEndedBroadcast")
                    .child("tasks")
            params["eventId"] = eventId
            params["broadcastId"] = broadcastId
            params["broadcastDuration"] = broadcastDuration
            // push() creates a new unique key, so each call adds a separate task instead of
            // overwriting an earlier one.
            val taskId = rootRef.push().key!!
            rootRef.child(taskId).setValue(params)
        }
    }

    fun setReporterBandwidthSpeed(affiliateId: String?, bandwidthScore: Int) {
        // Must be stored before currentReporterDocumentRef is read. A null or empty id turns the
        // write below into a no-op.
        this.affiliateId = affiliateId

        val bwSpeedParams = hashMapOf(
            "bandwidthSpeed" to hashMapOf(
                "value" to bandwidthScore,
                "timestamp" to FieldValue.serverTimestamp(),
            )
        )

        // Merge keeps the document's other fields. The timestamp is filled in by the server, not
        // taken from the device clock.
        currentReporterDocumentRef?.set(bwSpeedParams, SetOptions.merge())
            ?.addOnSuccessListener { }
            ?.addOnFailureListener { e ->
                SnappLog.log("BroadcastingRepository: setReporterBandwidthSpeed-> addOnFailureListener: ${e.message}")
            }
    }

}
