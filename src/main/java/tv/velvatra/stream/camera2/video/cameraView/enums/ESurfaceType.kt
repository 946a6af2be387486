package tv.velvatra.stream.camera2.video.cameraView.enums

/**
 * The view the preview is drawn in: an AutoFitTextureView or an AutoFitSurfaceView.
 */
enum class ESurfaceType {
    TEXTURE_VIEW,
    SURFACE_VIEW
}
