/*
 * Reads the streamingServers node of the Realtime Database once and delivers it as a Flow of
 * ResultItem. Each child holding region, speedTestServer, streamingServer and viewingServer is
 * mapped to StreamingServer and pushed on a Stack, which is emitted as Success; a cancelled read
 * emits Failure instead. One instance is shared through getInstance, built from the application
 * context.
 */
package tv.velvatra.lib.repository

import android.content.Context
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import java.util.Stack
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import tv.velvatra.lib.databaseTypes.StreamingServer
import tv.velvatra.stream.firebase.api.NetworkConsts
import tv.velvatra.stream.firebase.api.ResultItem
import tv.velvatra.stream.firebase.utils.SnappLog

class BroadcastingRepository private constructor(private val context: Context) : BaseRepository(context) {

    /**
     * The flow stays open after emitting until the collector cancels, so a caller wanting one
     * result should take only the first item.
     */
    fun getStreamServerCallback(): Flow<ResultItem<Stack<StreamingServer>>> = callbackFlow {
        SnappLog.log("BroadcastingRepository: getStreamServerCallback starting point")

        val databaseReference = firebaseDatabase.database.getReference("streamingServers")
        val eventListener = object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
                SnappLog.log("BroadcastingRepository: getAffiliateById onCancelled: ${databaseError.message}")
                trySendBlocking(ResultItem.Failure(statusCode = NetworkConsts.INTERNAL_ERROR, errorMessage = databaseError.message))
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                SnappLog.log("BroadcastingRepository: getStreamServerCallback-> snapshot: $dataSnapshot")

                    val serversStack  = Stack<StreamingServer>()

                    dataSnapshot.children.forEach { serverSnapshot ->
                        try {
                            // Check if the serverSnapshot has the required child nodes before calling getValue()
                            if (serverSnapshot.hasChild("region") &&
                                serverSnapshot.hasChild("speedTestServer") &&
                                serverSnapshot.hasChild("streamingServer") &&
                                serverSnapshot.hasChild("viewingServer")
                            ) {
                                // If all required child nodes are present, proceed to call getValue()
                                val server = serverSnapshot.getValue(StreamingServer::class.java)
                                // Children are pushed in snapshot order, so the last complete
                                // child ends on top: for children a, b and c, pop() returns c
                                // first.
                                serversStack.push(server)
                            }
                        }catch (e : Exception) {
                            SnappLog.log("BroadcastingRepository: getStreamServerCallback Error: ${e.message}")
                            // The loop continues after a failing child, so a Failure can be
                            // followed by the Success holding the remaining servers.
                            trySendBlocking(ResultItem.Failure(statusCode = NetworkConsts.INTERNAL_ERROR, errorMessage = e.message))
                        }

                    }
                    // Sent even when no child qualifies, giving an empty stack rather than a
                    // Failure.
                    trySendBlocking(ResultItem.Success(data = serversStack))

            }
        }

        // Fires onDataChange or onCancelled once and ignores later changes to the node.
        databaseReference.addListenerForSingleValueEvent(eventListener)

        awaitClose { databaseReference.removeEventListener(eventListener) }
    }



    companion object {
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): BroadcastingRepository {
            // The synchronized check keeps a single instance across threads, and using the
            // application context avoids holding a shorter-lived Context.
            if (instance == null) {
                instance = BroadcastingRepository(context.applicationContext)
            }
            return instance!!
        }

        private const val TAG = "BroadcastingRepository"

        // PRIVATE
        private var instance: BroadcastingRepository? = null


    }

}
