package tv.velvatra.stream.camera2.video.cameraView

/**
 * Devices whose Camera2 recording is known to fail, by Build.MODEL. CameraViewConfig puts them on
 * CAMERA1 whatever their Camera2 level says.
 */
object IncompatibleDevicesUtils {

    /**
     * Add a model here when its Camera2 path misbehaves; none is listed yet.
     */
    private val incompatibleModels = emptySet<String>()

    fun isIncompatibleDevice(model: String): Boolean {
        return model in incompatibleModels
    }
}
