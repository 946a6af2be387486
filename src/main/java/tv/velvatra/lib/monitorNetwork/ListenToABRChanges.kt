package tv.velvatra.lib.monitorNetwork

import android.os.AsyncTask

import com.wowza.gocoder.sdk.api.broadcast.WZBroadcast
import com.wowza.gocoder.sdk.api.broadcast.WZBroadcastConfig

import tv.velvatra.stream.firebase.utils.SnappLog

/**
 * Hears the broadcast lower its bit rate or frame rate. The first fall below the configured rate
 * scaled by the low-bandwidth factor runs reconnectTask; a further fall means the connection did
 * not recover and runs stopPublishTask. Each task runs at most once.
 */
class ListenToABRChanges(
    private val reconnectTask: AsyncTask<Void?, Void?, Void?>,
    private val stopPublishTask: AsyncTask<Void?, Void?, Void?>
) : WZBroadcast.AdaptiveBitRateListener, WZBroadcast.AdaptiveFrameRateListener {

    override fun adaptedBitRate(config: WZBroadcastConfig, bitRateIncreased: Boolean, previousBitRate: Int, currentBitRate: Int) {
        SnappLog.log("ListenToABRChanges-> adaptedBitRate-> $previousBitRate -> $currentBitRate")
        if (!bitRateIncreased && currentBitRate < config.videoBitRate * config.lowBandwidthScalingFactor) {
            onBandwidthLost()
        }
    }

    override fun adaptedFrameRate(config: WZBroadcastConfig, frameRateIncreased: Boolean, previousFrameRate: Int, currentFrameRate: Int) {
        SnappLog.log("ListenToABRChanges-> adaptedFrameRate-> $previousFrameRate -> $currentFrameRate")
        if (!frameRateIncreased && currentFrameRate < config.videoFramerate * config.lowBandwidthScalingFactor) {
            onBandwidthLost()
        }
    }

    private fun onBandwidthLost() {
        if (reconnectTask.status == AsyncTask.Status.PENDING) {
            SnappLog.log("ListenToABRChanges-> onBandwidthLost-> reconnect")
            reconnectTask.execute()
        } else if (stopPublishTask.status == AsyncTask.Status.PENDING) {
            SnappLog.log("ListenToABRChanges-> onBandwidthLost-> stop publishing")
            stopPublishTask.execute()
        }
    }
}
