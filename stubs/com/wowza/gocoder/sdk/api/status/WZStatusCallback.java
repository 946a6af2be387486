/*
 * Stand-in for the Wowza GoCoder SDK's WZStatusCallback (com.wowza.gocoder.sdk.api.status), which no
 * registry serves: how the SDK reports a status change or an error.
 */
package com.wowza.gocoder.sdk.api.status;

public interface WZStatusCallback {
    void onWZStatus(WZStatus status);

    void onWZError(WZStatus status);
}
