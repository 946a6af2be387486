/*
 * Holds a process-wide network flag; every assignment logs the new value.
 */
package tv.velvatra.stream.camera2.video.utils

import kotlin.properties.Delegates
import tv.velvatra.stream.firebase.utils.SnappLog

internal object Variables {
    var isNetworkConnected: Boolean by Delegates.observable(false) { _, _, newValue ->
        SnappLog.log("Network connectivity: $newValue")
    }
}
