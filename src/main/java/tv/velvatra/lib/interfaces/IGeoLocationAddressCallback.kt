/*
 * Result of a place-name lookup: a short name, or onFailure.
 */
package tv.velvatra.lib.interfaces

interface IGeoLocationAddressCallback {
    fun onAddressName(shortAddress: String?)
    fun onFailure()
}
