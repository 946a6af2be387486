/*
 * Stand-in for the Wowza GoCoder SDK's WZBroadcast (com.wowza.gocoder.sdk.api.broadcast), which no
 * registry serves. A streaming service: this plain stand-in keeps the broadcast state; as nothing
 * streams, no bit or frame rate adapts and the adaptive listeners are never told. Streaming needs a licensed SDK, and the licence check (WowzaGoCoder.init) always
 * refuses, so a start is refused with that error and the broadcast stays idle.
 */
package com.wowza.gocoder.sdk.api.broadcast;

import com.wowza.gocoder.sdk.api.WowzaGoCoder;
import com.wowza.gocoder.sdk.api.errors.WZStreamingError;
import com.wowza.gocoder.sdk.api.status.WZStatus;
import com.wowza.gocoder.sdk.api.status.WZStatusCallback;

public class WZBroadcast {

    /** Told when the broadcast lowers or raises its video bit rate to fit the bandwidth. */
    public interface AdaptiveBitRateListener {
        void adaptedBitRate(WZBroadcastConfig config, boolean bitRateIncreased, int previousBitRate, int currentBitRate);
    }

    /** Told when the broadcast lowers or raises its frame rate to fit the bandwidth. */
    public interface AdaptiveFrameRateListener {
        void adaptedFrameRate(WZBroadcastConfig config, boolean frameRateIncreased, int previousFrameRate, int currentFrameRate);
    }

    private final WZStatus mStatus = new WZStatus(WZStatus.IDLE);

    public WZStatus getStatus() {
        return mStatus;
    }

    public void startBroadcast(WZBroadcastConfig config, WZStatusCallback callback) {
        mStatus.setState(WZStatus.STARTING);
        callback.onWZStatus(mStatus);
        WZStreamingError error = config.validateForBroadcast();
        if (error == null) error = WowzaGoCoder.getLastError();
        if (error == null)
            error = new WZStreamingError(WZStreamingError.INVALID_LICENSE, "The GoCoder SDK is not initialized");
        mStatus.setLastError(error);
        mStatus.setState(WZStatus.IDLE);
        callback.onWZError(mStatus);
    }

    public void endBroadcast(WZStatusCallback callback) {
        mStatus.setState(WZStatus.IDLE);
        callback.onWZStatus(mStatus);
    }

    public void registerAdaptiveBitRateListener(AdaptiveBitRateListener listener) {
    }

    public void unregisterAdaptiveBitRateListener(AdaptiveBitRateListener listener) {
    }

    public void registerAdaptiveFrameRateListener(AdaptiveFrameRateListener listener) {
    }

    public void unregisterAdaptiveFrameRateListener(AdaptiveFrameRateListener listener) {
    }
}
