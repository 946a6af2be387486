/*
 * A single compile-time request code constant, inlined into every caller.
 */
package tv.velvatra.lib.util

object RequestCodeConstants {
    const val REQUEST_CODE_CROP_ACTIVITY = 231
}
