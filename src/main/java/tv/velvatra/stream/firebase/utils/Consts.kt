/*
 * Shared constants: two integer camera-facing codes and string keys for the reporter, affiliate,
 * broadcast model and force-start values.
 */
package tv.velvatra.stream.firebase.utils

object Consts {
    const val FACING_FRONT = 1
    const val FACING_BACK = 0

    const val REPORTER_ID = "reporterId"
    const val AFFILIATE_ID = "affiliateId"
    const val BROADCAST_MODEL = "broadcastModel"
    const val IS_FORCE_START = "isForceStart"

}
