/*
 * A sealed set of camera-screen events, so a when over them can be exhaustive.
 */
package tv.velvatra.stream.firebase.events

sealed class StreamCameraEvent {
    object OnSingleTapDetected : StreamCameraEvent()
    object OnExitButtonClicked : StreamCameraEvent()
    data class ChatActive(val isActive : Boolean) : StreamCameraEvent()
}
