/*
 * Signals success or error to the caller; neither carries any data.
 */
package tv.velvatra.lib.callbacks

interface IEventIdErrorCallback {
    fun onError()
    fun onSuccess()
}
