/*
 * Reports whether the network is available, as a single sealed event type.
 */
package tv.velvatra.stream.camera2.video.pojos

sealed class NetworkMonitorEvent {
    data class OnNetworkEvent(val isNetworkAvailable: Boolean) : NetworkMonitorEvent()
}
