/*
 * Mutable pair of title and subtitle messages, both null by default.
 */
package tv.velvatra.lib.pojos

data class NoEventsObject(
    var titleMessage: String? = null,
    var subtitleMessage: String? = null
)
