/*
 * Crops an image and returns the saved file to its caller. The image Uri comes in through the
 * "extraData" extra and is loaded into a CropImageView. Done starts an asynchronous crop, and its
 * result goes to handleCropResult. That method saves the bitmap through ImageHelper and returns
 * the file path under the same extra with RESULT_OK. Cancel finishes without setting a result, so
 * the caller receives RESULT_CANCELED.
 */
package tv.velvatra.lib.ui.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import com.canhub.cropper.CropImageView
import tv.velvatra.lib.databinding.ActivityCropBinding
import tv.velvatra.lib.util.imageSave.ImageHelper

class CropActivity : BaseActivity() {
    private lateinit var binding: ActivityCropBinding
    /**
     * Uses the typed getter on API 33 and newer and a safe cast before that. A missing extra or a
     * non-Uri value gives null, and then no image is loaded.
     */
    private val imageUri: Uri? by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("extraData", Uri::class.java)
        } else {
            intent.getParcelableExtra<Parcelable>("extraData") as? Uri
        }
    }

    private fun continueAfterCropUriReceived(cropUri: Uri) {
        val intent = Intent().apply {
            putExtra("extraData", cropUri)
        }

        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * filePath may be null if ImageHelper gives none. It is still returned with RESULT_OK.
     */
    private fun continueAfterImagePathReceived(filePath: String?) {
        val intent = Intent().apply {
            putExtra("extraData", filePath)
        }

        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * These lazy views read binding, so they may be touched only after setRootView has inflated
     * it.
     */
    private val cropImageView by lazy { binding.cropImageView }
    private val imgToolbarCancel by lazy { binding.toolbar.imgToolbarCancel }
    private val toolbar by lazy { binding.toolbar.toolbar }

    private val tvToolbarDone by lazy { binding.toolbar.tvToolbarDone }

    override fun afterInit() {
        setToolBar()
        setCropImageViewOptions()
        setImageToCrop()
    }

    override fun beforeInit() {}

    override fun getBundle(bundle: Bundle?) {}

    override fun initViews() {}

    override fun setDefaultViewsBehaviour() {}

    override fun setRootView(): View {
        binding = ActivityCropBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun setViewsClickListener() {
        tvToolbarDone.setOnClickListener {
            // The call returns at once. The cropped bitmap arrives later in the listener set in
            // setCropImageViewOptions.
            cropImageView.croppedImageAsync()
        }

        imgToolbarCancel.setOnClickListener {
            finish()
        }
    }

    override fun subscribeToViewModel() {}

    private fun handleCropResult(result: CropImageView.CropResult?) {
        if (result == null || result.error != null) {
            Log.e("AIC", "Failed to crop image", result!!.error)
        } else {
            // On success the activity finishes only when ImageHelper reports a path. On a crop
            // error it logs and stays open.
            ImageHelper.saveAndResizeBitmapToGallery(
                this, result.bitmap, false,
                object : ImageHelper.IImagePathCallback {
                    override fun onImagePathReceived(filePath: String?) {
                        continueAfterImagePathReceived(filePath)
                    }
                }
            )
        }
    }

    private fun setCropImageViewOptions() {
        cropImageView.apply {
            scaleType = CropImageView.ScaleType.FIT_CENTER
            cropShape = CropImageView.CropShape.RECTANGLE
            guidelines = CropImageView.Guidelines.OFF
            setFixedAspectRatio(true)
            setMultiTouchEnabled(false)
            isShowCropOverlay = true
            isShowProgressBar = true
            maxZoom = 8
            isFlippedHorizontally = false
            isFlippedVertically = false
            isAutoZoomEnabled = false
            // Must be registered before Done is tapped, or the crop result has nowhere to go.
            // afterInit sets it up before any click can happen.
            setOnCropImageCompleteListener { _, result ->
                handleCropResult(result)
            }

            setOnSetImageUriCompleteListener { _, _, _ -> }
        }
    }

    private fun setImageToCrop() {
        imageUri?.let {
            cropImageView.setImageUriAsync(it)
        }
    }

    private fun setToolBar() {
        setSupportActionBar(toolbar)
    }
}
