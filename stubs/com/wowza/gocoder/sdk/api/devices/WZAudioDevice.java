/*
 * Stand-in for the Wowza GoCoder SDK's WZAudioDevice (com.wowza.gocoder.sdk.api.devices), which no
 * registry serves. A device: this plain stand-in keeps whether the microphone feed is paused.
 */
package com.wowza.gocoder.sdk.api.devices;

public class WZAudioDevice {
    private boolean mAudioPaused = false;

    public boolean getAudioPaused() {
        return mAudioPaused;
    }

    public void setAudioPaused(boolean audioPaused) {
        mAudioPaused = audioPaused;
    }
}
