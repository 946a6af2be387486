/*
 * Intent extra keys are inlined as constants into callers, so changing a value requires rebuilding
 * every caller.
 */
package tv.velvatra.lib.util

/**
 * Global class for intent extras
 */
object IntentExtras {

    const val ADDRESS = "address"
    const val EXTRA_DATA = "extraData"
    const val IS_CIRCLE_CROP: String = "isCircleCrop"
    const val EVENT_ID = "EVENT_ID"
    const val PUSH_OBJECT = "isNeedToShowLocationPage"
}
