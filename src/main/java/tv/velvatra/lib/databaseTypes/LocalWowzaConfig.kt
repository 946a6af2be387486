package tv.velvatra.lib.databaseTypes

/**
 * The Wowza stream settings read from "wowzaConfig" in the Realtime Database and kept in prefs.
 */
data class LocalWowzaConfig(
    var hostAddress: String? = null,
    var applicationName: String? = null,
    var portNumber: Int = 0,
    var videoHeight: Int = 0,
    var videoWidth: Int = 0,
    var videoFrameRate: Int = 0,
    var videoKeyFrameInterval: Int = 0
)
