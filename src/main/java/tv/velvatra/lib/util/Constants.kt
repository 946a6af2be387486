/*
 * Holds string constants shared by the library; const values are inlined into callers at compile
 * time.
 */
package tv.velvatra.lib.util

object Constants {
    const val EXCEPTION_VELVATRA_TO_CATCH = "tv.velvatra"
    const val DYNAMIC_LINK_AFFILIATE_CODE = "affiliateCode"
    const val DYNAMIC_LINK_AFFILIATE_ID = "affiliateId"
    const val DYNAMIC_LINK_EVENT_ID = "eventId"
    const val DEFAULT_VELVATRA_AFFILIATE = "SNAPP"
}
