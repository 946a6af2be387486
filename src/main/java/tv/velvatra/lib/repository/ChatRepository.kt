/*
 * Streams newly arrived chat messages for one event from the Firebase Realtime Database as a Flow
 * of ResultItem values, through a single shared repository. The public subscribeToChatByEventId
 * checks the event id and then collects the private callbackFlow. It logs failures from that flow
 * and re-emits only successes. The callbackFlow attaches a ChildEventListener at
 * eventMessages/affiliateId/eventId/reporterUid, filters the incoming children, and detaches the
 * listener through removeChatListener when the collector stops.
 */
package tv.velvatra.lib.repository

import android.content.Context

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import tv.velvatra.lib.VelvatraSDK
import tv.velvatra.lib.databaseTypes.EventChatMessage
import tv.velvatra.stream.firebase.api.NetworkConsts
import tv.velvatra.stream.firebase.api.ResultItem
import tv.velvatra.stream.firebase.utils.SnappLog

class ChatRepository private constructor(private val context: Context) :
    BaseRepository(context) {

    companion object {
        private const val TAG = "ChatRepository"
        /**
         * Created lazily and shared by all callers; it is read and written only inside
         * getInstance's lock.
         */
        private var instance: ChatRepository? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): ChatRepository {
            return synchronized(this) {
                if (instance == null) {
                    // The application context is kept instead of the passed context, so the
                    // long-lived singleton does not hold on to an Activity.
                    instance = ChatRepository(context.applicationContext)
                }
                instance!!
            }
        }
    }


    /**
     * Listens on eventMessages/<affiliateId>/<eventId>/<reporterUid> and emits the chat messages
     * that are newer than [broadcastingStartTimeMillis].
     */
    private fun subscribeToChatCallback(eventId: String?, broadcastingStartTimeMillis: Long): Flow<ResultItem<Any>> =
        callbackFlow<ResultItem<Any>> {
            SnappLog.log("$TAG: subscribeToChatCallback start")

            // Sends a single Failure and leaves the block without attaching any listener.
            if (eventId.isNullOrEmpty()) {
                trySendBlocking(
                    ResultItem.Failure(
                        NetworkConsts.BAD_REQUEST,
                        "eventId must not be null"
                    )
                )
                return@callbackFlow
            }

            // The current reporter's uid is the last segment of the listened path, so without it
            // there is nothing to listen to.
            val myReporterId = firebaseUtil.currentReporterUid
            if (myReporterId.isNullOrEmpty()) {
                trySendBlocking(
                    ResultItem.Failure(
                        NetworkConsts.BAD_REQUEST,
                        "myReporterId must not be null"
                    )
                )
                return@callbackFlow
            }

            val childEventListener = object : ChildEventListener {
                override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                    if (snapshot.exists()) {
                        val key = snapshot.key

                        // Children whose key contains "unreadMessages" are skipped, so that node
                        // is not parsed as a chat message.
                        if (key != null && !key.contains("unreadMessages")) {
                            try {
                                val eventChatMessage = snapshot.getValue(EventChatMessage::class.java)
                                eventChatMessage?.let { chatMessage ->
                                    if (chatMessage.text.isNotEmpty()) {
                                        // Firebase calls onChildAdded for every existing child
                                        // when the listener attaches, so this strict comparison
                                        // drops history. For example, with a start of 1000, a
                                        // timestamp of 1000 is treated as old and 1001 is emitted.
                                        if (chatMessage.timestamp > broadcastingStartTimeMillis){
                                            SnappLog.log("$TAG: subscribeToChatCallback this is a new message - show it in the broadcast activity")
                                            // Checks that the flow is still open before sending;
                                            // trySendBlocking blocks the callback thread while the
                                            // channel buffer is full.
                                            if (this@callbackFlow.isActive) {
                                                trySendBlocking(ResultItem.Success(chatMessage))
                                            }
                                        }else {
                                            SnappLog.log("$TAG: subscribeToChatCallback this is an OLD MESSAGE!!")
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                // Falls back to a fixed text when the parsing exception has no
                                // message.
                                val errorMsg =
                                    if (e.message != null) e.message!! else "ChildEventListener"
                                if (this@callbackFlow.isActive) {
                                    trySendBlocking(
                                        ResultItem.Failure(
                                            NetworkConsts.INTERNAL_ERROR,
                                            errorMsg
                                        )
                                    )
                                }
                            }
                        }

                    }
                }

                // Edits, removals and moves are ignored, so a message that changes or is deleted
                // after it was emitted is not reported again.
                override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                }

                override fun onChildRemoved(snapshot: DataSnapshot) {
                }

                override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {
                }

                // Reports the cancellation as a Failure but does not close the flow.
                override fun onCancelled(error: DatabaseError) {
                    if (this@callbackFlow.isActive) {
                        trySendBlocking(
                            ResultItem.Failure(
                                NetworkConsts.INTERNAL_ERROR,
                                error.message
                            )
                        )
                    }
                }
            }

            // If getAffiliateId returns null, the !! throws inside the callbackFlow. The public
            // flow's catch turns that into a BAD_REQUEST Failure.
            val databaseReference = firebaseUtil.getFirebaseDatabase().child("eventMessages")
                .child(VelvatraSDK.getAffiliateId()!!).child(
                eventId
            ).child(myReporterId)

            databaseReference.addChildEventListener(childEventListener)
            // Suspends until the collector cancels, then passes the reference and listener to
            // removeChatListener to detach it.
            awaitClose {
                removeChatListener(this, databaseReference, childEventListener)
            }
        }

    /**
     * The trailing catch turns any upstream exception into a BAD_REQUEST Failure carrying the
     * exception message as text, and flowOn runs the check and the collection on the IO
     * dispatcher.
     */
    fun subscribeToChatByEventId(eventId: String?, broadcastingStartTimeMillis: Long) = flow {
        if (eventId.isNullOrEmpty()) {
            SnappLog.log("$TAG: subscribeToChatByEventId-> ERROR eventId must not be null")
            emit(
                ResultItem.Failure(
                    NetworkConsts.BAD_REQUEST,
                    "eventId must not be null"
                )
            )
        } else {
            SnappLog.log("$TAG: subscribeToChatByEventId-> broadcastingStartTimeMillis: $broadcastingStartTimeMillis")

            // Suspends for as long as the listener stays attached. Failures from the callback are
            // only logged, so collectors of this flow receive only Success items from this branch.
            subscribeToChatCallback(eventId, broadcastingStartTimeMillis).collect { result ->

                if (result is ResultItem.Failure) {
                    SnappLog.log("$TAG: subscribeToChatByEventId-> ResultItem.Failure -> error: ${result.errorMessage}")
                } else if (result is ResultItem.Success) {
                    SnappLog.log("$TAG: subscribeToChatByEventId-> ResultItem.Success -> chat message: ${result.data}")
                    emit(ResultItem.Success(result.data))
                }

            }
        }
    }.catch { e ->
        emit(
            ResultItem.Failure(
                NetworkConsts.BAD_REQUEST,
                e.message.toString()
            )
        )
    }.flowOn(Dispatchers.IO)


}
