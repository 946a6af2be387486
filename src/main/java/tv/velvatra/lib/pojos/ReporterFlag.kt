/*
 * Holds an optional success result and optional Flags, both defaulting to null.
 */
package tv.velvatra.lib.pojos

data class ReporterFlag(var success: Boolean? = null, var flags: Flags? = null)
