/*
 * Hands the caller an Affiliate on success, or a failure without details.
 */
package tv.velvatra.lib.callbacks

import tv.velvatra.lib.databaseTypes.Affiliate

interface IAffiliateCallback {
    fun onSuccess(affiliate: Affiliate)
    fun onFailure()
}
