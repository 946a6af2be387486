/*
 * Compile-time integer constants, inlined at each use, naming three error conditions.
 */
package tv.velvatra.stream.firebase.api

/**
 * Network error codes.
 */
object NetworkConsts {
    const val BAD_REQUEST = 547
    const val INTERNAL_ERROR = 321
    const val ERROR_UPLOADING_PROFILE_IMAGE = 102

}
