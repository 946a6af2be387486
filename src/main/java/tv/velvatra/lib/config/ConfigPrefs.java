package tv.velvatra.lib.config;

import android.content.SharedPreferences;

import com.wowza.gocoder.sdk.api.broadcast.WZBroadcastConfig;

import tv.velvatra.stream.firebase.utils.SnappLog;

/**
 * Keeps the host of the last broadcast that got ready in the given preferences and puts it back
 * into a broadcast configuration.
 */
public class ConfigPrefs {

    private static final String HOST_ADDRESS = "wz_host_address";
    private static final String PORT_NUMBER = "wz_port_number";
    private static final String APPLICATION_NAME = "wz_application_name";

    /**
     * Settings that were never stored leave the configuration as it is.
     */
    public static void updateConfigFromPrefs(SharedPreferences sharedPrefs, WZBroadcastConfig broadcastConfig) {
        if (sharedPrefs.contains(HOST_ADDRESS))
            broadcastConfig.setHostAddress(sharedPrefs.getString(HOST_ADDRESS, null));
        if (sharedPrefs.contains(PORT_NUMBER))
            broadcastConfig.setPortNumber(sharedPrefs.getInt(PORT_NUMBER, 0));
        if (sharedPrefs.contains(APPLICATION_NAME))
            broadcastConfig.setApplicationName(sharedPrefs.getString(APPLICATION_NAME, null));
        SnappLog.INSTANCE.log("ConfigPrefs-> updateConfigFromPrefs-> host: " + broadcastConfig.getHostAddress());
    }

    public static void storeAutoCompleteHostConfig(SharedPreferences sharedPrefs, WZBroadcastConfig broadcastConfig) {
        SnappLog.INSTANCE.log("ConfigPrefs-> storeAutoCompleteHostConfig-> host: " + broadcastConfig.getHostAddress());
        sharedPrefs.edit()
                .putString(HOST_ADDRESS, broadcastConfig.getHostAddress())
                .putInt(PORT_NUMBER, broadcastConfig.getPortNumber())
                .putString(APPLICATION_NAME, broadcastConfig.getApplicationName())
                .apply();
    }
}
