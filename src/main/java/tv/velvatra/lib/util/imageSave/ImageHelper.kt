/*
 * Saves a bitmap into the app's external pictures directory: it checks write permission, scales
 * the bitmap, compresses it to a timestamped file, asks the media scanner to index it, and reports
 * the path. saveAndResizeBitmapToGallery hands a save callback to
 * doExternalStorePermissionRequest. That callback runs at once only when permission is already
 * held. Otherwise the system request, sometimes preceded by a rationale dialog, is started with
 * PERMISSION_REQUEST_SAVE_IMAGE, and this object never runs the callback. The object-level
 * currentPhotoPath is shared by every save and overwritten each time.
 */
package tv.velvatra.lib.util.imageSave

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Bitmap.CompressFormat
import android.net.Uri
import android.os.Environment
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import tv.velvatra.lib.R
import tv.velvatra.lib.callbacks.IPermissionDialogCallback
import tv.velvatra.lib.helpers.PermissionsHelper

/** Helper for the Image Handling  */
object ImageHelper {
    /**
     * Request codes passed to ActivityCompat.requestPermissions, so the activity's permission
     * result handler can tell the requests apart. The save flow uses
     * PERMISSION_REQUEST_SAVE_IMAGE.
     */
    const val PERMISSION_REQUEST_SAVE_IMAGE = 12
    const val PERMISSION_REQUEST_GALLERY = 14
    const val PERMISSION_REQUEST_CAMERA = 15

    // Normal quality 60%
    private const val DEFAULT_IMAGE_QUALITY = 60

    /**
     * The width used by the short saveAndResizeBitmapToGallery overload.
     */
    const val DEFAULT_IMAGE_MAX_WIDTH = 800
    private const val JPEG_FILE_PREFIX = "IMG_"
    private const val JPEG_FILE_SUFFIX = ".jpg"
    private const val PNG_FILE_SUFFIX = ".png"

    /**
     * Path of the last save attempt. It is reset to null at the start of each attempt and left
     * null when file setup or opening fails.
     */
    private var currentPhotoPath: String? = null
    private fun continueSaveAndResizeBitmapToGalleryAfterPermissionGranted(
            activityRef: Activity?, bitmap: Bitmap?,
            maxImageWidth: Int, isMaxQuality: Boolean,
            formatType: CompressFormat): String? {
        // Cleared first so that any failure below returns null instead of the previous path.
        currentPhotoPath = null
        try {
            // PNG files get a .png name; every other format is named .jpg.
            val photoFile = if (formatType == CompressFormat.PNG) {
                setUpPhotoFile(activityRef, PNG_FILE_SUFFIX)
            } else {
                setUpPhotoFile(activityRef, null)
            }
            currentPhotoPath = photoFile.absolutePath
        } catch (ex: IOException) {
            ex.printStackTrace()
            currentPhotoPath = null
        }

        //  Resize the bitmap image to imageWidth and save it
        try {
            // Writing is skipped when no file could be set up or there is no bitmap.
            if (currentPhotoPath != null && bitmap != null) {
                val resizedBitmap = setResizedBitmap(bitmap, maxImageWidth)
                if (isMaxQuality) {
                    // Max quality uses 70 and normal uses DEFAULT_IMAGE_QUALITY (60). PNG ignores
                    // this value because it is lossless.
                    val imageQuality = 70
                    // use() closes the stream even if compress throws. A null scaled bitmap leaves
                    // the file empty.
                    FileOutputStream(currentPhotoPath!!).use { resizedBitmap?.compress(formatType, imageQuality, it) }
                } else {
                    FileOutputStream(currentPhotoPath!!).use { resizedBitmap?.compress(formatType, DEFAULT_IMAGE_QUALITY, it) }
                }
                // The scan is requested only after the stream is closed, so the scanner sees the
                // finished file.
                galleryAddPic(currentPhotoPath, activityRef)
            }
        } catch (ex: FileNotFoundException) {
            // FileOutputStream throws this when the path cannot be opened; the path is then
            // cleared so the caller receives null.
            ex.printStackTrace()
            currentPhotoPath = null
        }
        return currentPhotoPath
    }

    /**
     * Create a unique image file with the jpeg or png file type
     * @return The unique filename
     */
    @Throws(IOException::class)
    private fun createImageFile(context: Activity?, fileSuffix: String?): File {
        // Names are precise to the second, so they look like IMG_yyyyMMdd_HHmmss.jpg. Two saves in
        // the same second get the same name, and the later one overwrites the earlier.
        // Locale.ENGLISH keeps the digits ASCII.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())
        val imageFileName = JPEG_FILE_PREFIX + timeStamp
        val albumDir = getAlbumDir(context)
        // Only an exact ".png" suffix gives a PNG name; null or anything else gives .jpg.
        return if (fileSuffix != null && fileSuffix == PNG_FILE_SUFFIX) {
            File(albumDir, "$imageFileName$PNG_FILE_SUFFIX")
        } else File(albumDir, "$imageFileName$JPEG_FILE_SUFFIX")
    }

    /**
     * Shows an approve/decline dialog that forwards the choice to the callback and then dismisses
     * itself. It is made non-cancelable so back presses and outside taps cannot close it without a
     * choice.
     */
    private fun createPermissionDialog(activityRef: Activity,
                                       dialogMessage: String,
                                       callback: IPermissionDialogCallback) {
        val builder = AlertDialog.Builder(activityRef)
        builder.setTitle(activityRef.getString(R.string.velvatra_dialog_permission_title))
        builder.setMessage(dialogMessage)
        builder.setPositiveButton(activityRef.getString(R.string.velvatra_dialog_permission_approve)) { dialog, _ ->
            callback.onPositiveButtonCallback()
            dialog.dismiss()
        }
        builder.setNegativeButton(activityRef.getString(R.string.velvatra_dialog_permission_decline)) { dialog, _ ->
            callback.onCancelButtonCallback()
            dialog.dismiss()
        }
        val dialog = builder.create()
        dialog.show()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
    }

    /**
     * With a null activity nothing happens and the callback is never called. When permission is
     * already held, onPermissionsGranted runs synchronously. Otherwise the system request is
     * started, and its result goes to the activity's permission handler under requestCode, not to
     * this callback.
     */
    private fun doExternalStorePermissionRequest(activityRef: Activity?,
                                                 requestCode: Int,
                                                 callback: IPermissionCallback) {
        if (activityRef != null) {
            if (PermissionsHelper.hasSaveImagePermissions(activityRef)) {
                callback.onPermissionsGranted()
            } else {
                // True when the user has denied before, so a rationale dialog is shown first.
                // Declining it starts no request.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                                activityRef,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Show an explanation asynchronously
                    val description = activityRef.getString(R.string.velvatra_dialog_permission_write_external_storage)
                    createPermissionDialog(
                            activityRef,
                            description,
                            object : IPermissionDialogCallback {
                                override fun onPositiveButtonCallback() {
                                    ActivityCompat.requestPermissions(
                                            activityRef,
                                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                            requestCode)
                                }

                                override fun onCancelButtonCallback() {
                                    /* keep it empty */
                                }
                            })
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(
                            activityRef,
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            requestCode)
                }
            }
        }
    }

    /**
     * This will scan a file on the device so the file will be accessible via Gallery
     */
    private fun galleryAddPic(currentPhotoPath: String?, context: Activity?) {
        // PERMISSION of external write needed
        if (currentPhotoPath != null && context != null) {
            // Without write permission the scan is skipped, but the saved file and its returned
            // path are kept.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return
            }
            val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            val file = File(currentPhotoPath)
            val contentUri = Uri.fromFile(file)
            mediaScanIntent.data = contentUri
            context.sendBroadcast(mediaScanIntent)
        }
    }

    /**
     * The directory where the media is located
     *
     * @param context The current context of the media
     * @return The directory, or null if it could not be created
     */
    private fun getAlbumDir(context: Context?): File? {
        // Returns null when external storage is not mounted, so callers must handle a missing
        // directory.
        var storageDir: File? = null
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            // The context must be non-null here, or the !! throws.
            storageDir = AlbumDirFactory().getPicturesStorageDir(context!!)
            if (storageDir != null) {
                // mkdirs() also returns false when the directory already exists, so exists() tells
                // that case apart from a real failure.
                if (!storageDir.mkdirs()) {
                    if (!storageDir.exists()) {
                        return null
                    }
                }
            }
        }
        return storageDir
    }

    /**
     * Save the current bitmap image to the gallery or specific folder
     *
     * @param context
     * @param bitmap
     * @param isMaxQuality
     * @param callback
     */
    @JvmStatic
    fun saveAndResizeBitmapToGallery(context: Activity?, bitmap: Bitmap?,
                                     isMaxQuality: Boolean, callback: IImagePathCallback?) {
        // Uses DEFAULT_IMAGE_MAX_WIDTH (800) and JPEG for the full overload.
        saveAndResizeBitmapToGallery(context, bitmap,
                DEFAULT_IMAGE_MAX_WIDTH, isMaxQuality, CompressFormat.JPEG, callback)
    }

    /**
     * Width is set to maxSize and height follows the aspect ratio, so smaller images are enlarged.
     * For example, 1600x1200 (ratio 1.33) becomes 800x600, and 1200x1600 (ratio 0.75) becomes
     * 800x1066. A null bitmap returns null.
     */
    @JvmStatic
    fun setResizedBitmap(currentBitmap: Bitmap?, maxSize: Int): Bitmap? {
        if (currentBitmap != null) {
            val width = currentBitmap.width
            val height = currentBitmap.height
            val aspectRatio = width.toFloat() / height.toFloat()
            var finalWidth = maxSize
            var finalHeight = maxSize
            if (aspectRatio > 0) {
                finalHeight = (finalHeight / aspectRatio).toInt()
            } else {
                finalWidth = (finalWidth * aspectRatio).toInt()
            }
            return Bitmap.createScaledBitmap(currentBitmap, finalWidth, finalHeight, true)
        }
        return null
    }

    /**
     * Create a file in the JPEG / PNG  format so it can be saved
     * @param context The current context used to generated the file name
     * @return The created file using the correct file format
     */
    @Throws(IOException::class)
    private fun setUpPhotoFile(context: Activity?,
                               fileSuffix: String?): File {
        // Delegates to createImageFile, which builds the File object but does not create the file
        // on disk.
        return createImageFile(context, fileSuffix)
    }

    /**
     * Save the current bitmap image to the gallery or specific folder
     *
     * @param context
     * @param bitmap
     * @param maxImageWidth
     * @param isMaxQuality
     * @param formatType
     * @param callback
     */
    @JvmStatic
    fun saveAndResizeBitmapToGallery(context: Activity?, bitmap: Bitmap?,
                                     maxImageWidth: Int, isMaxQuality: Boolean,
                                     formatType: CompressFormat, callback: IImagePathCallback?) {
        // A null activity makes the call a no-op, and the callback is never invoked.
        if (context != null) {
            val savePermissionCallback = object : IPermissionCallback {
                override fun onPermissionsGranted() {
                    // Runs only when permission is already held. A failed save hands null to the
                    // callback.
                    currentPhotoPath = continueSaveAndResizeBitmapToGalleryAfterPermissionGranted(
                            context, bitmap, maxImageWidth, isMaxQuality, formatType)
                    if (callback != null) {
                        callback.onImagePathReceived(currentPhotoPath)
                    }
                }

                // Denial is not reported, so the caller's callback is simply never invoked.
                override fun onPermissionsDenied() {
                    /* keep it empty */
                }
            }
            doExternalStorePermissionRequest(context, PERMISSION_REQUEST_SAVE_IMAGE, savePermissionCallback)
        }
    }

    /**
     * Implemented by the save flow; the code here only ever calls onPermissionsGranted.
     */
    interface IPermissionCallback {
        fun onPermissionsGranted()
        fun onPermissionsDenied()
    }

    /**
     * Receives the saved file path, or null when the save failed.
     */
    interface IImagePathCallback {
        fun onImagePathReceived(filePath: String?)
    }
}
