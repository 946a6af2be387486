package tv.velvatra.stream.firebase.extensions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

fun String?.isValidString(): Boolean = !isNullOrEmpty()

suspend fun <T> sendChannelEventEx(channel: SendChannel<T>, event: T) {
    channel.send(event)
}

/**
 * Collects the flow while the owner is at least started, cancelling the handling of a value when
 * the next one arrives.
 */
fun <T> collectLatestLifecycleFlow(owner: LifecycleOwner, flow: Flow<T>, collect: suspend (T) -> Unit) {
    owner.lifecycleScope.launch {
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            flow.collectLatest(collect)
        }
    }
}
