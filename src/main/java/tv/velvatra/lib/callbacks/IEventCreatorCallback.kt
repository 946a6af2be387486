/*
 * A fun interface, so a lambda can receive the created event's id.
 */
package tv.velvatra.lib.callbacks

fun interface IEventCreatorCallback {
    fun eventCreatedSuccess(eventId: String)
}
