/*
 * Stand-in for the Wowza GoCoder SDK's WZStatus (com.wowza.gocoder.sdk.api.status), which no registry
 * serves: a broadcast state and the last error.
 */
package com.wowza.gocoder.sdk.api.status;

import com.wowza.gocoder.sdk.api.errors.WZStreamingError;

public class WZStatus {
    public static final int IDLE = 0;
    public static final int STARTING = 1;
    public static final int READY = 2;
    public static final int RUNNING = 3;
    public static final int STOPPING = 4;

    private int mState;
    private WZStreamingError mLastError;

    public WZStatus(int state) {
        mState = state;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public WZStreamingError getLastError() {
        return mLastError;
    }

    public void setLastError(WZStreamingError lastError) {
        mLastError = lastError;
    }

    public boolean isIdle() {
        return mState == IDLE;
    }

    public boolean isReady() {
        return mState == READY;
    }

    public boolean isRunning() {
        return mState == RUNNING;
    }

    @Override
    public String toString() {
        String[] names = {"IDLE", "STARTING", "READY", "RUNNING", "STOPPING"};
        String name = mState >= 0 && mState < names.length ? names[mState] : String.valueOf(mState);
        return mLastError == null ? name : name + ": " + mLastError;
    }
}
