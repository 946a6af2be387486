/*
 * Shows the camera preview in a SurfaceView and relays its holder's life cycle to a
 * VelvatraSurfaceListener. The init block registers holderCallback with the holder, and
 * removeCallback and attachCallback take it off and put it back while the view lives.
 * setAspectRatio stores the camera's long/short ratio and requests a layout, and onMeasure then
 * shrinks the offered space to that ratio through autoFitSize. setBufferSize sets the holder's
 * buffer size apart from the view's measured size.
 */
package tv.velvatra.stream.camera2.video.cameraView.surfaceViews

import android.content.Context
import android.view.Display
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView

/**
 * A SurfaceView preview that keeps the camera's aspect ratio and passes its holder's events to
 * [listener].
 */
class AutoFitSurfaceView(
    context: Context,
    private val listener: VelvatraSurfaceListener
) : SurfaceView(context), VelvatraSurfaceView {

    /**
     * Stays 0 until setAspectRatio gets two nonzero sides, and with 0 autoFitSize keeps the full
     * size the parent offers.
     */
    private var aspectRatio = 0f

    private val holderCallback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            listener.surfaceCreated()
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            listener.surfaceChanged(width, height)
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            listener.surfaceDestroyed()
        }
    }

    init {
        attachCallback()
    }

    override val viewDisplay: Display
        get() = display

    override val surface: Surface
        get() = holder.surface

    override fun setAspectRatio(width: Int, height: Int) {
        aspectRatio = aspectRatioOf(width, height)
        requestLayout()
    }

    override fun setBufferSize(width: Int, height: Int) {
        holder.setFixedSize(width, height)
    }

    override fun removeCallback() {
        holder.removeCallback(holderCallback)
    }

    override fun attachCallback() {
        holder.addCallback(holderCallback)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The spec sizes are used whatever their mode, so after setAspectRatio(1920, 1080) a
        // 2400x1080 offer measures 1920x1080.
        val size = autoFitSize(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec), aspectRatio)
        setMeasuredDimension(size.width, size.height)
    }
}
