/*
 * Turns exit-button clicks into one-shot events that the screen collects from streamCameraEvent.
 */
package tv.velvatra.stream.firebase.viewModels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow

class CameraStreamViewModel(
    application: Application
) :
    AndroidViewModel(application) {

    /**
     * Unbuffered channel, so each send suspends in viewModelScope until a collector takes the
     * event.
     */
    private val streamCameraEventChannel = Channel<StreamingCameraEvent>()
    /**
     * Each event goes to just one collector and is never replayed.
     */
    val streamCameraEvent = streamCameraEventChannel.receiveAsFlow()
    fun onExitButtonClicked() {
        viewModelScope.launch {
            streamCameraEventChannel.send(StreamingCameraEvent.OnExitButtonClicked)
        }
    }

    sealed class StreamingCameraEvent {
        object OnExitButtonClicked : StreamingCameraEvent()
    }
}
