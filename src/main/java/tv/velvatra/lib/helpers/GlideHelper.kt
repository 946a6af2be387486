/*
 * Loads images into ImageViews through Glide with center crop and high priority, using the
 * application context. The bitmap path reads the url as a local file path and decodes it to a
 * Bitmap. It sets that bitmap on the view itself and reports through IBitmapImageLoadingCallback.
 * The drawable path loads the url straight into the view and passes results to an optional
 * RequestListener. Both return early when the activity is null or finishing or the view is null.
 * Both replace an empty url with a placeholder string, so the request fails rather than loading
 * nothing.
 */
package tv.velvatra.lib.helpers

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import java.io.File
import kotlin.jvm.JvmStatic
import tv.velvatra.lib.R
import tv.velvatra.stream.firebase.utils.SnappLog

object GlideHelper {
    /**
     * Passing this as placeHolder to loadImageCenterCropWithGlide drops both the placeholder and
     * the error drawable.
     */
    private const val NO_PLACE_HOLDER = 200

    @JvmStatic
    fun loadBitmapImageFileCenterCropWithGlide(activity: Activity?, imageView: ImageView?, url: String?, placeHolder: Drawable?, resize: Int, callback: IBitmapImageLoadingCallback?) {
        if (activity == null || activity.isFinishing || imageView == null) {
            return
        }
        // A null or empty url is replaced here, so File(imageUrl!!) below never sees null and the
        // failed load reaches onLoadFailed instead.
        var imageUrl = url
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = "wrongUrl"
        }
        var options = RequestOptions().centerCrop()
        options = if (placeHolder != null) {
            options.placeholder(placeHolder)
        } else {
            options.placeholder(R.drawable.place_holder_shape)
        }
        options = options.error(placeHolder).dontAnimate()
        // A resize of zero or less, such as the -1 from the short overload, keeps the source size;
        // a resize of 300 gives a 300x300 center-cropped bitmap.
        if (resize > 0) {
            options = options.override(resize, resize)
        }
        options = options.priority(Priority.HIGH)
        val requestBuilder = Glide.with(activity.applicationContext)
                .asBitmap().apply(options)

        requestBuilder.load(File(imageUrl!!)).listener(object : RequestListener<Bitmap> {
            // Returning true keeps the failure from the target, whose onLoadFailed would call
            // onLoadingFailed a second time.
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
                callback?.onLoadingFailed()
                SnappLog.log("GlideHelper: loadBitmap ERROR: " + e?.message)
                return true
            }

            override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                return false
            }
        }).into(object : CustomTarget<Bitmap>() {
            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                SnappLog.log("GlideHelper: loadBitmap ERROR: errorDrawable")
                callback?.onLoadingFailed()
            }

            // CustomTarget does not touch any view, so the bitmap is set here before the callback
            // receives it.
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                imageView.setImageBitmap(resource)
                callback?.onResourceReady(resource)
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }

    @JvmStatic
    fun loadBitmapImageFileCenterCropWithGlide(activity: Activity?, imageView: ImageView?, url: String?, callback: IBitmapImageLoadingCallback?) {
        // A null placeholder selects place_holder_shape, and -1 skips the size override.
        loadBitmapImageFileCenterCropWithGlide(activity, imageView, url, null, -1, callback)
    }

    @JvmStatic
    fun loadImageCenterCropWithGlide(activity: Activity?, imageView: ImageView?, url: String?, placeHolder: Int, requestListener: RequestListener<Drawable?>?) {
        if (activity == null || activity.isFinishing || imageView == null) {
            return
        }
        var imageUrl = url
        if (url == null || url.isEmpty()) {
            imageUrl = "wrongUrl"
        }
        var placeHolder = placeHolder
        // A zero or negative id falls back to place_holder_shape; any positive id is used as a
        // drawable resource.
        if (placeHolder <= 0) {
            placeHolder = R.drawable.place_holder_shape
        }
        var options = RequestOptions().dontAnimate().centerCrop().placeholder(placeHolder).error(placeHolder).priority(Priority.HIGH)

        // When the sentinel is passed, the options are rebuilt without placeholder and error
        // drawables.
        if (placeHolder == NO_PLACE_HOLDER) {
            options = RequestOptions().dontAnimate().centerCrop().priority(Priority.HIGH)
        }

        val requestBuilder = Glide.with(activity.applicationContext).load(imageUrl)
        // thumbnail(0.1f) requests a copy at a tenth of the target size, for example 40x40 for a
        // 400x400 view, to show before the full image.
        requestBuilder
                .thumbnail(Glide.with(activity.applicationContext).load(imageUrl))
                .apply(options)
                .listener(requestListener)
                .load(imageUrl)
                .thumbnail(0.1f)
                .into(imageView)
    }

    @JvmStatic
    fun loadImageCenterCropWithGlide(activity: Activity?, imageView: ImageView?, url: String?) {
        loadImageCenterCropWithGlide(activity, imageView, url, R.drawable.place_holder_shape, null)
    }

    /**
     * In the bitmap path, onLoadingFailed is called from the request listener, and onResourceReady
     * is called after the bitmap is already on the view.
     */
    interface IBitmapImageLoadingCallback {
        fun onResourceReady(bitmap: Bitmap?)
        fun onLoadingFailed()
    }
}
