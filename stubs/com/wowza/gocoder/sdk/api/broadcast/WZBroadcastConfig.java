/*
 * Stand-in for the Wowza GoCoder SDK's WZBroadcastConfig (com.wowza.gocoder.sdk.api.broadcast), which
 * no registry serves: the settings of one broadcast (server, stream, video) and their validation.
 */
package com.wowza.gocoder.sdk.api.broadcast;

import com.wowza.gocoder.sdk.api.errors.WZStreamingError;

public class WZBroadcastConfig {
    private String hostAddress;
    private int portNumber;
    private String applicationName;
    private String streamName;
    private int videoFrameWidth;
    private int videoFrameHeight;
    private int videoFramerate;
    private int videoKeyFrameInterval;
    private int videoBitRate;
    private boolean abrEnabled;
    private float lowBandwidthScalingFactor;
    private int orientationBehavior;
    private int logLevel;

    public WZBroadcastConfig() {
    }

    public WZBroadcastConfig(WZBroadcastConfig other) {
        hostAddress = other.hostAddress;
        portNumber = other.portNumber;
        applicationName = other.applicationName;
        streamName = other.streamName;
        videoFrameWidth = other.videoFrameWidth;
        videoFrameHeight = other.videoFrameHeight;
        videoFramerate = other.videoFramerate;
        videoKeyFrameInterval = other.videoKeyFrameInterval;
        videoBitRate = other.videoBitRate;
        abrEnabled = other.abrEnabled;
        lowBandwidthScalingFactor = other.lowBandwidthScalingFactor;
        orientationBehavior = other.orientationBehavior;
        logLevel = other.logLevel;
    }

    /**
     * Null when the settings can start a broadcast, else the first setting that can't.
     */
    public WZStreamingError validateForBroadcast() {
        if (hostAddress == null || hostAddress.trim().isEmpty())
            return new WZStreamingError(WZStreamingError.INVALID_CONFIGURATION, "No host address is set");
        if (portNumber < 1 || portNumber > 65535)
            return new WZStreamingError(WZStreamingError.INVALID_CONFIGURATION, "Invalid port number " + portNumber);
        if (applicationName == null || applicationName.trim().isEmpty())
            return new WZStreamingError(WZStreamingError.INVALID_CONFIGURATION, "No application name is set");
        if (streamName == null || streamName.trim().isEmpty())
            return new WZStreamingError(WZStreamingError.INVALID_CONFIGURATION, "No stream name is set");
        if (videoFrameWidth <= 0 || videoFrameHeight <= 0)
            return new WZStreamingError(WZStreamingError.INVALID_CONFIGURATION, "Invalid video frame size " + videoFrameWidth + "x" + videoFrameHeight);
        return null;
    }

    public String getHostAddress() { return hostAddress; }
    public void setHostAddress(String hostAddress) { this.hostAddress = hostAddress; }
    public int getPortNumber() { return portNumber; }
    public void setPortNumber(int portNumber) { this.portNumber = portNumber; }
    public String getApplicationName() { return applicationName; }
    public void setApplicationName(String applicationName) { this.applicationName = applicationName; }
    public String getStreamName() { return streamName; }
    public void setStreamName(String streamName) { this.streamName = streamName; }
    public int getVideoFrameWidth() { return videoFrameWidth; }
    public void setVideoFrameWidth(int videoFrameWidth) { this.videoFrameWidth = videoFrameWidth; }
    public int getVideoFrameHeight() { return videoFrameHeight; }
    public void setVideoFrameHeight(int videoFrameHeight) { this.videoFrameHeight = videoFrameHeight; }
    public int getVideoFramerate() { return videoFramerate; }
    public void setVideoFramerate(int videoFramerate) { this.videoFramerate = videoFramerate; }
    public int getVideoKeyFrameInterval() { return videoKeyFrameInterval; }
    public void setVideoKeyFrameInterval(int videoKeyFrameInterval) { this.videoKeyFrameInterval = videoKeyFrameInterval; }
    public int getVideoBitRate() { return videoBitRate; }
    public void setVideoBitRate(int videoBitRate) { this.videoBitRate = videoBitRate; }
    public boolean isABREnabled() { return abrEnabled; }
    public void setABREnabled(boolean abrEnabled) { this.abrEnabled = abrEnabled; }
    public float getLowBandwidthScalingFactor() { return lowBandwidthScalingFactor; }
    public void setLowBandwidthScalingFactor(float lowBandwidthScalingFactor) { this.lowBandwidthScalingFactor = lowBandwidthScalingFactor; }
    public int getOrientationBehavior() { return orientationBehavior; }
    public void setOrientationBehavior(int orientationBehavior) { this.orientationBehavior = orientationBehavior; }
    public void setLogLevel(int logLevel) { this.logLevel = logLevel; }

    @Override
    public String toString() {
        return "host: " + hostAddress + ":" + portNumber + "\napplication: " + applicationName
                + "\nstream: " + streamName + "\nvideo: " + videoFrameWidth + "x" + videoFrameHeight
                + " @ " + videoFramerate + " fps, key frame every " + videoKeyFrameInterval
                + ", " + videoBitRate + " kbps, ABR " + abrEnabled + " (low bandwidth x" + lowBandwidthScalingFactor + ")"
                + "\norientation behavior: " + orientationBehavior + ", log level: " + logLevel;
    }
}
