/*
 * Signals success or failure to the caller; neither carries any data.
 */
package tv.velvatra.lib.callbacks

interface IAffiliateDataCallback {
    fun onSuccess()
    fun onFailure()
}
