/*
 * Holds shared constants, including default storage bucket values.
 */
package tv.velvatra.stream.camera2.video.utils

internal object Utils {
    @JvmStatic
    var EVENT_ID = "eventId"
    const val BROADCASTING_FRAME_PER_SECONDS = 30
    const val DEFAULT_BUCKET_CDN = "https://broadcasts.example/"
    const val DEFAULT_BUCKET_NAME = "example-broadcasts-bucket"

    /**
     * A null or empty bucket name falls back to DEFAULT_BUCKET_NAME.
     */
    fun getStorageBucketName(storageBucket: String?): String {
        return storageBucket.takeIf { !it.isNullOrEmpty() } ?: DEFAULT_BUCKET_NAME
    }
}
