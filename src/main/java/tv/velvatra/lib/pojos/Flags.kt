/*
 * Holds one mutable flag, nullable so an unset value stays distinct from false.
 */
package tv.velvatra.lib.pojos

data class Flags(
    var newStreamingSDK: Boolean? = null
)
