/*
 * Holds the state behind a broadcasting screen: it restores a BroadcastModel from saved state,
 * subscribes to chat for that model's event id, and chooses a streaming server. One-shot UI events
 * go through a channel exposed as broadcastEvent, and server-selection progress goes through a
 * second channel exposed as streamingServerEvent. To pick a server, it fetches the server list
 * from the repository and pings each host on the IO dispatcher with startPinging. The
 * isPingTestRunning flag is set when a run starts and cleared on each Failure, NetworkError or
 * Success outcome, so overlapping runs are refused.
 */
package tv.velvatra.lib.viewModels

import android.app.Application
import android.os.Parcelable
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import java.io.IOException
import java.net.InetAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import tv.velvatra.lib.databaseTypes.EventChatMessage
import tv.velvatra.lib.databaseTypes.StreamingServer
import tv.velvatra.lib.repository.BroadcastingRepository
import tv.velvatra.lib.repository.ChatRepository
import tv.velvatra.stream.camera2.video.pojos.BroadcastModel
import tv.velvatra.stream.firebase.api.NetworkConsts
import tv.velvatra.stream.firebase.api.ResultItem
import tv.velvatra.stream.firebase.utils.SnappLog

class BroadcastingActivityViewModel(
    application: Application,
    private val savedStateHandle: SavedStateHandle
) : AndroidViewModel(application) {

    companion object {
        private const val TAG = "BroadcastingActivityViewModel"
        /**
         * Number of reachability checks startPinging makes per host; the fastest successful one is
         * kept.
         */
        private const val MAX_PING_TRY = 3
    }

    private val context: Application = application
    /**
     * Both repositories are created on first use; the chat repository is first touched in init,
     * and only when the model has an event id.
     */
    private val chatRepository: ChatRepository by lazy { ChatRepository.getInstance(application) }
    private val broadcastingRepository: BroadcastingRepository by lazy { BroadcastingRepository.getInstance(application) }

    /**
     * A Channel created with no capacity is a rendezvous channel, so each send suspends until a
     * collector receives it; receiveAsFlow hands each event to one collector only, not to all of
     * them.
     */
    private val broadcastEventChannel = Channel<BroadcastEvent>()
    val broadcastEvent: Flow<BroadcastEvent> = broadcastEventChannel.receiveAsFlow()

    sealed class BroadcastEvent {
        data class InflateNavigationGraph(var broadcastModel: BroadcastModel) : BroadcastEvent()
        data class ChatFragmentEvent(var isUsingChat: Boolean? = null) : BroadcastEvent()
        // Carries the data of a successful chat subscription result, typed as Any?.
        data class IncomingChatMessage(var eventChatMessage: Any? = null) : BroadcastEvent()
    }

    // Streaming Server
    sealed class StreamingServerEvent {
        data class LoadingData(val isLoading: Boolean) : StreamingServerEvent()
        data class StreamingServerRetrieved(val streamingServer: StreamingServer?) :
            StreamingServerEvent()

        data class Failure(val failure: ResultItem.Failure) : StreamingServerEvent()
        data class NetworkError(val networkError: ResultItem.NetworkError) : StreamingServerEvent()
    }

    internal val streamingServerChannel = Channel<StreamingServerEvent>()
    val streamingServerEvent: Flow<StreamingServerEvent> = streamingServerChannel.receiveAsFlow()

    private var chatTimeoutScope = CoroutineScope(Dispatchers.Main)

    // Dynamic chat messages
    private val _chatMessages = MutableLiveData<Result<ResultItem<EventChatMessage>>>()
    var broadcastModel: BroadcastModel? = null

    init {
        SnappLog.log("BroadcastingActivityViewModel-> init")
        // Only a Parcelable value stored under this key is read; otherwise broadcastModel stays
        // null, and neither the chat subscription nor the navigation event below is started.
        if (savedStateHandle.contains("broadcastModel") &&
            savedStateHandle.get<Any>("broadcastModel") is Parcelable
        ) {
            broadcastModel =
                savedStateHandle.get<BroadcastModel>("broadcastModel")
        }

        broadcastModel?.let { model ->
            model.eventId?.let { eventID ->

                // subscribe to incoming messages
                viewModelScope.launch(Dispatchers.IO) {
                    // Collection runs on IO for the life of viewModelScope; the current time is
                    // passed as the second argument, and only Success results are forwarded, while
                    // other results are just logged.
                    chatRepository.subscribeToChatByEventId(eventID, System.currentTimeMillis())
                        .collect { result ->
                            SnappLog.log("$TAG-> subscribeToChatByEventId-> result: $result")

                            if (result is ResultItem.Success) {
                                // sendFragmentEvent launches its own coroutine, so this collect
                                // loop does not wait for the UI to receive each message.
                                sendFragmentEvent(
                                    BroadcastEvent.IncomingChatMessage(
                                        eventChatMessage = result.data
                                    )
                                )
                            }
                        }
                }
            }
        }

        // Sent in a separate coroutine, so it waits in the channel until the screen starts
        // collecting broadcastEvent.
        broadcastModel?.let { model ->
            sendFragmentEvent(
                BroadcastEvent.InflateNavigationGraph(
                    broadcastModel = model
                )
            )
        }
    }

    // Streaming Server: shortest round trip in ms over several reachability checks, -1 if never reachable
    internal suspend fun startPinging(streamingServer: String): Long {
        var fastestRoundTrip = -1L
        for (i in 0 until MAX_PING_TRY) {
            try {
                val startTime = System.currentTimeMillis()
                // Blocking call with a 1000 ms timeout per try, so the caller should run this off
                // the main thread; startStreamingServerFlow calls it on IO.
                val reachable = InetAddress.getByName(streamingServer).isReachable(1000)
                val endTime = System.currentTimeMillis()

                if (reachable) {
                    // The first reachable try sets the value. Example: tries of 40 ms,
                    // unreachable, and 25 ms give 40 and then 25, so 25 is returned.
                    if (fastestRoundTrip < 0 || endTime - startTime < fastestRoundTrip) {
                        fastestRoundTrip = endTime - startTime
                    }
                }
            } catch (e: IOException) {
                // A failed try, including an unresolvable host name, is only logged and still
                // counts as one of the MAX_PING_TRY attempts.
                e.printStackTrace()
            }
        }

        return fastestRoundTrip
    }

    internal fun sendFragmentEvent(event: BroadcastEvent) {
        viewModelScope.launch {
            broadcastEventChannel.send(event)
        }
    }

    fun sendEventUsingChat(usingChat: Boolean) {
        viewModelScope.launch {
            broadcastEventChannel.send(BroadcastEvent.ChatFragmentEvent(usingChat))
        }
    }

    // Streaming Server
    internal var isPingTestRunning = false
    /**
     * While a run is active, later calls return at once without sending any events.
     */
    fun startStreamingServerFlow() {
        if (isPingTestRunning) {
            SnappLog.log("BroadcastingViewModel: startStreamingServerFlow-> isPingTestRunning == true")
            return
        } else {
            isPingTestRunning = true
        }

        viewModelScope.launch {
            // The Failure, NetworkError and Success paths send LoadingData(false) before their result.
            streamingServerChannel.send(StreamingServerEvent.LoadingData(true))

            SnappLog.log("BroadcastingViewModel: startStreamingServerFlow-> starting point")

            // Result kinds other than Failure, NetworkError and Success fall to the empty branch
            // and leave isPingTestRunning set.
            broadcastingRepository.getStreamServerCallback().collect { result ->
                when (result) {
                    is ResultItem.Failure -> {
                        SnappLog.log("BroadcastingViewModel: startStreamingServerFlow-> ResultItem.Failure -> error: ${result.errorMessage}")
                        streamingServerChannel.send(StreamingServerEvent.LoadingData(false))
                        streamingServerChannel.send(StreamingServerEvent.Failure(result))
                        isPingTestRunning = false
                    }
                    is ResultItem.NetworkError -> {
                        SnappLog.log("BroadcastingViewModel: startStreamingServerFlow-> ResultItem.NetworkError")
                        streamingServerChannel.send(StreamingServerEvent.LoadingData(false))
                        streamingServerChannel.send(StreamingServerEvent.NetworkError(result))
                        isPingTestRunning = false
                    }
                    is ResultItem.Success -> {
                        SnappLog.log("BroadcastingViewModel: startStreamingServerFlow-> ResultItem.Success -> chat message: ${result.data}")
                        val streamingServersStack = result.data
                        // A null or empty list goes to the else branch, which reports a synthetic
                        // INTERNAL_ERROR failure.
                        if (streamingServersStack != null && !streamingServersStack.isEmpty()) {
                            var minDelay: Long = -1L
                            var targetStreamingServer: StreamingServer? = null
                            // Pinging runs in a child coroutine on IO, so this collect callback
                            // returns right away and does not wait for the results.
                            viewModelScope.launch(Dispatchers.IO) {
                                streamingServersStack.forEach { streamingServer ->
                                    val delay: Long = startPinging(
                                        streamingServer = streamingServer.streamingServer ?: return@forEach
                                    )
                                    // The first pinged server is always taken, and any later one
                                    // replaces it while minDelay is still negative. After that,
                                    // only a delay of 1 or more that beats minDelay wins. Example:
                                    // A unreachable (-1), then B at 30, then C at 12 gives A, then
                                    // B, then C.
                                    if (minDelay < 0 || 1 <= delay && delay < minDelay) {
                                        minDelay = delay
                                        targetStreamingServer = streamingServer
                                    }
                                }

                                // targetStreamingServer is null only when every entry had a null
                                // host; if every host was unreachable, the last pinged server is
                                // sent.
                                streamingServerChannel.send(StreamingServerEvent.LoadingData(false))
                                streamingServerChannel.send(
                                    StreamingServerEvent.StreamingServerRetrieved(
                                        targetStreamingServer
                                    )
                                )
                                // Cleared only once the ping result is sent, so no second ping
                                // run starts meanwhile.
                                isPingTestRunning = false
                            }

                            // Ends only this emission's callback; collection continues for any
                            // later values from the repository.
                            return@collect
                        } else {
                            streamingServerChannel.send(StreamingServerEvent.LoadingData(false))
                            streamingServerChannel.send(
                                StreamingServerEvent.Failure(
                                    ResultItem.Failure(
                                        NetworkConsts.INTERNAL_ERROR,
                                        "streamingServersStack is null or empty"
                                    )
                                )
                            )
                            isPingTestRunning = false
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Read-only view of _chatMessages for observers.
     */
    val chatMessages: LiveData<Result<ResultItem<EventChatMessage>>>
        get() = _chatMessages
}
