/*
 * Holds a file, a counter and a callback. The secondary constructor sets the counter to zero and
 * wraps a plain lambda as an IUploadCompleted.
 */
package tv.velvatra.stream.camera2.video.upload

import java.io.File

data class UploadFileModel(
        val file: File,
        val counter: Int,
        var callback: IUploadCompleted
) {
    constructor(file: File, callback: (File) -> Unit) : this(
            file = file,
            counter = 0,
            callback = IUploadCompleted { callback(it) })
}
