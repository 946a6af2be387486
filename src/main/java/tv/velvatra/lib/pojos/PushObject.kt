/*
 * Parcelable wrapper that can carry a chat message payload, an invite payload, both or neither.
 */
package tv.velvatra.lib.pojos

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class PushObject(
    var chatMessageObject: ChatMessagePushObject? = null,
    var invitePushObject: InvitePushObject? = null
): Parcelable
