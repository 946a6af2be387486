package tv.velvatra.stream.camera2.video.cameraUtils

import android.graphics.Point
import android.hardware.camera2.CameraCharacteristics
import android.util.Size
import android.view.Display
import kotlin.math.max
import kotlin.math.min

/** A bigger preview than 1080p shows no more on screen and costs the camera more. */
private const val MAX_PREVIEW_LONG_SIDE = 1920
private const val MAX_PREVIEW_SHORT_SIDE = 1080

/**
 * The largest camera output size for [targetClass] (or for [format] when given) that fits both
 * the display and 1080p, side for side whatever the orientation: a 2400x1080 display with outputs
 * 4032x3024, 1920x1080 and 1280x720 gives 1920x1080.
 */
fun <T> getPreviewOutputSize(
    display: Display,
    characteristics: CameraCharacteristics,
    targetClass: Class<T>,
    format: Int? = null
): Size {
    val screen = Point().also { display.getRealSize(it) }
    val maxLong = min(max(screen.x, screen.y), MAX_PREVIEW_LONG_SIDE)
    val maxShort = min(min(screen.x, screen.y), MAX_PREVIEW_SHORT_SIDE)

    val config = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
    val sizes = if (format == null) config.getOutputSizes(targetClass) else config.getOutputSizes(format)
    return sizes.sortedByDescending { it.width * it.height }
        .first { max(it.width, it.height) <= maxLong && min(it.width, it.height) <= maxShort }
}

/**
 * The same, called on the display.
 */
fun <T> Display.getPreviewOutputSize(characteristics: CameraCharacteristics, targetClass: Class<T>): Size {
    return getPreviewOutputSize(this, characteristics, targetClass)
}
