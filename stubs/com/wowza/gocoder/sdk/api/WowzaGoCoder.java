/*
 * Stand-in for the Wowza GoCoder SDK's entry point WowzaGoCoder (com.wowza.gocoder.sdk.api), which no
 * registry serves. Its licence check stays in force and always refuses: init returns null and
 * getLastError() tells why, as a caller of the real SDK reads a failed init.
 */
package com.wowza.gocoder.sdk.api;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.wowza.gocoder.sdk.api.broadcast.WZBroadcastConfig;
import com.wowza.gocoder.sdk.api.errors.WZStreamingError;

public class WowzaGoCoder {
    private static WZStreamingError sLastError = null;

    private final WZBroadcastConfig mConfig = new WZBroadcastConfig();

    private WowzaGoCoder() {
    }

    /**
     * Checks the licence key; no key is accepted here, so this always returns null.
     */
    public static synchronized WowzaGoCoder init(Context context, String licenseKey) {
        sLastError = new WZStreamingError(WZStreamingError.INVALID_LICENSE,
                "The GoCoder SDK license key was refused");
        return null;
    }

    public static WZStreamingError getLastError() {
        return sLastError;
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public WZBroadcastConfig getConfig() {
        return mConfig;
    }
}
