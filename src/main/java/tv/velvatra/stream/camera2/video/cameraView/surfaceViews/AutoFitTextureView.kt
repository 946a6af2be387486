/*
 * Shows the camera preview in a TextureView and relays its SurfaceTexture events to a
 * VelvatraSurfaceListener, including each new frame. The init block installs textureListener,
 * removeCallback clears the view's listener and attachCallback sets it again. The surface property
 * wraps the current SurfaceTexture in one cached Surface. The destroy callback releases and clears
 * that Surface, so the first read after a new texture builds a fresh one. Aspect ratio and
 * measuring work as in AutoFitSurfaceView, through aspectRatioOf and autoFitSize.
 */
package tv.velvatra.stream.camera2.video.cameraView.surfaceViews

import android.content.Context
import android.graphics.SurfaceTexture
import android.view.Display
import android.view.Surface
import android.view.TextureView

/**
 * A TextureView preview that keeps the camera's aspect ratio and passes its texture's events to
 * [listener].
 */
class AutoFitTextureView(
    context: Context,
    private val listener: VelvatraSurfaceListener
) : TextureView(context), VelvatraSurfaceView {

    private var aspectRatio = 0f

    /**
     * Made once per texture, so every capture target built from [surface] is the same one.
     */
    private var previewSurface: Surface? = null

    private val textureListener = object : SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            listener.surfaceCreated()
        }

        override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            listener.surfaceChanged(width, height)
        }

        override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
            listener.surfaceDestroyed()
            previewSurface?.release()
            previewSurface = null
            // Returning true lets the TextureView release the SurfaceTexture itself once the
            // listener has been told.
            return true
        }

        override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
            listener.surfaceUpdated()
        }
    }

    init {
        attachCallback()
    }

    override val viewDisplay: Display
        get() = display

    override val surface: Surface
        get() = previewSurface ?: Surface(surfaceTexture).also { previewSurface = it }

    override fun setAspectRatio(width: Int, height: Int) {
        aspectRatio = aspectRatioOf(width, height)
        requestLayout()
    }

    override fun setBufferSize(width: Int, height: Int) {
        // Does nothing until the view has a SurfaceTexture, because surfaceTexture is null before
        // the texture is available.
        surfaceTexture?.setDefaultBufferSize(width, height)
    }

    override fun removeCallback() {
        surfaceTextureListener = null
    }

    override fun attachCallback() {
        surfaceTextureListener = textureListener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val size = autoFitSize(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec), aspectRatio)
        setMeasuredDimension(size.width, size.height)
    }
}
