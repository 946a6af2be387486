/*
 * Stand-in for the Wowza GoCoder SDK's WZStreamingError (com.wowza.gocoder.sdk.api.errors), which no
 * registry serves: an error code with its description.
 */
package com.wowza.gocoder.sdk.api.errors;

public class WZStreamingError {
    public static final int INVALID_LICENSE = 1;
    public static final int INVALID_CONFIGURATION = 2;

    private final int mErrorCode;
    private final String mErrorDescription;

    public WZStreamingError(int errorCode, String errorDescription) {
        mErrorCode = errorCode;
        mErrorDescription = errorDescription;
    }

    public String getErrorDescription() {
        return mErrorDescription;
    }

    @Override
    public String toString() {
        return mErrorDescription + " (error " + mErrorCode + ")";
    }
}
