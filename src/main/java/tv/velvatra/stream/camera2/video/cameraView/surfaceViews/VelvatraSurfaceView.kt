package tv.velvatra.stream.camera2.video.cameraView.surfaceViews

import android.util.Size
import android.view.Display
import android.view.Surface
import android.view.View
import kotlin.math.roundToInt

/**
 * What the camera engines need from the preview view, whether it is an [AutoFitSurfaceView] or an
 * [AutoFitTextureView]. post and setOnTouchListener are the View's own.
 */
interface VelvatraSurfaceView {

    val viewDisplay: Display

    /**
     * The surface the camera draws the preview into. Each read gives the same surface for as long
     * as the view keeps it.
     */
    val surface: Surface

    /**
     * Makes the view keep the width:height ratio of the preview size given (the camera's, long
     * side first), fitted inside the space its parent offers.
     */
    fun setAspectRatio(width: Int, height: Int)

    fun setBufferSize(width: Int, height: Int)

    /**
     * Stops passing surface events to the listener, e.g. while the camera is switched.
     */
    fun removeCallback()

    /**
     * Passes surface events to the listener again.
     */
    fun attachCallback()

    fun post(action: Runnable): Boolean

    fun setOnTouchListener(l: View.OnTouchListener?)
}

/**
 * The largest size inside width x height with the given long/short ratio, turned the way the view
 * is: 1.78 in a 2400x1080 view gives 1920x1080. A ratio of 0 (not set yet) keeps width x height.
 */
internal fun autoFitSize(width: Int, height: Int, aspectRatio: Float): Size {
    if (aspectRatio <= 0f || width == 0 || height == 0) return Size(width, height)
    val ratio = if (width >= height) aspectRatio else 1f / aspectRatio
    return if (width < height * ratio) {
        Size(width, (width / ratio).roundToInt())
    } else {
        Size((height * ratio).roundToInt(), height)
    }
}

/**
 * The long/short ratio of a width x height size, or 0 when either side is 0.
 */
internal fun aspectRatioOf(width: Int, height: Int): Float {
    require(width >= 0 && height >= 0) { "Size cannot be negative" }
    if (width == 0 || height == 0) return 0f
    return maxOf(width, height).toFloat() / minOf(width, height)
}
