package tv.velvatra.lib.pojos

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * All five fields default to null, so any of them may be absent.
 */
@Parcelize
data class InvitePushObject(
    var eventId: String? = null,      // 1
    var message: String? = null,      // 2
    val reporterId: String? = null,   // 3
    val eventName: String? = null,    // 4
    val location: String? = null      // 5
): Parcelable
