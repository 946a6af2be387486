/*
 * Holds three values taken from an opening link in process-wide state. Each setter logs the value
 * and replaces the stored one, and each read-only property returns the current value, which is
 * null until its setter runs.
 */
package tv.velvatra.lib.managers

import tv.velvatra.stream.firebase.utils.SnappLog

/**
 * The parameters of the dynamic link that opened the host app, for the Auth screen to read.
 */
object DynamicLinkManager {
    private const val TAG = "DynamicLinkManager"

    /**
     * Only the setters below write these fields. Nothing here clears them, so a value lasts for
     * the process until it is set again.
     */
    private var linkAffiliateCode: String? = null
    private var linkAffiliateId: String? = null
    private var linkEventId: String? = null

    val affiliateCode: String?
        get() = linkAffiliateCode

    val affiliateId: String?
        get() = linkAffiliateId

    val eventId: String?
        get() = linkEventId

    /**
     * Setters take non-null strings, so a value, once set, can be replaced but never set back to
     * null.
     */
    fun setAffiliateCode(affiliateCode: String) {
        SnappLog.log("$TAG-> setAffiliateCode: $affiliateCode")
        linkAffiliateCode = affiliateCode
    }

    fun setAffiliateId(affiliateId: String) {
        SnappLog.log("$TAG-> setAffiliateId: $affiliateId")
        linkAffiliateId = affiliateId
    }

    fun setEventId(eventId: String) {
        SnappLog.log("$TAG-> setEventId: $eventId")
        linkEventId = eventId
    }
}
