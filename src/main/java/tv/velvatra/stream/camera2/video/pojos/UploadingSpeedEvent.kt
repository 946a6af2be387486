/*
 * Events reported by a ping test, whose result names a server and whether a speed test is needed,
 * and by a speed test that yields an encoding bit rate.
 */
package tv.velvatra.stream.camera2.video.pojos

sealed class UploadingSpeedEvent {
    object OnPingTestRunning : UploadingSpeedEvent()
    object OnPingTestFailed : UploadingSpeedEvent()
    data class OnPingTestFinished(
            val doesSpeedTestNeeded: Boolean,
            val streamingServer: StreamingServerModel) : UploadingSpeedEvent()

    object OnSpeedTestRunning : UploadingSpeedEvent()
    object OnSpeedTestFailed : UploadingSpeedEvent()
    object OnSpeedTestCanceled : UploadingSpeedEvent()
    /**
     * Only the bit rate is required; the other fields default to an empty string or -1.
     */
    data class OnSpeedTestFinished(
            val videoEncodingBitRate: Int,
            val videoEncodingBitRateDesc: String? = "",
            val bandwidthSpeedScore: Int = -1,
            val totalBytesTransferred: Long = -1L) : UploadingSpeedEvent()
}
