/*
 * Turns the app-specific external pictures and movies directories into File objects for the image
 * saver.
 */
package tv.velvatra.lib.util.imageSave

import android.content.Context
import android.os.Environment
import java.io.File

class AlbumDirFactory {
    fun getPicturesStorageDir(context: Context): File {
        return File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString())
    }

    fun getVideosStorageDir(context: Context): File {
        return File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).toString())
    }
}
