package tv.velvatra.stream.camera2.video.cameraView.surfaceViews

/**
 * The preview surface's life cycle, the same for a SurfaceView and a TextureView. CameraView hands
 * each event to the camera engine.
 */
interface VelvatraSurfaceListener {
    fun surfaceCreated()
    fun surfaceUpdated()
    fun surfaceChanged(width: Int, height: Int)
    fun surfaceDestroyed()
}
