/*
 * A single-method interface that hands an UploadJob to its implementer.
 */
package tv.velvatra.stream.camera2.video.upload

internal interface JobCompletedCallback {
    fun callback(uploadJob: UploadJob)
}
