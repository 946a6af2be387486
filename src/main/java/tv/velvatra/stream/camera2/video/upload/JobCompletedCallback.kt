package tv.velvatra.stream.camera2.video.upload

/**
 * Invoked with the upload job that finished.
 */
interface JobCompletedCallback {
    fun callback(uploadJob: UploadJob)
}
