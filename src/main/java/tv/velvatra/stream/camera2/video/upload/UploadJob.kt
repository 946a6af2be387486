/*
 * Uploads one live broadcast's HLS output from a local folder to cloud storage while the recording
 * is still going on. The folder watcher reports video chunks, playlists, the init file and the end
 * of the stream. Chunks go into a queue and are uploaded one at a time: each finished chunk
 * uploads the oldest waiting playlist as the public manifest, then starts the next chunk.
 * `isRunning` makes sure only one such chain is active. Once the end playlist exists and the
 * queues are empty, the final manifest is uploaded and `finishJob` cleans up and reports
 * completion. Call `start()` before any callbacks can arrive.
 */
package tv.velvatra.stream.camera2.video.upload

import android.content.Context
import android.os.FileObserver
import android.util.Log
import io.sentry.Sentry
import java.io.File
import java.util.Date
import java.util.LinkedList
import java.util.Queue
import tv.velvatra.stream.camera2.video.pojos.BroadcastModel
import tv.velvatra.stream.camera2.video.utils.FirebaseUtils

internal class UploadJob(
    context: Context,
    private val currentBroadcastFolder: File,
    private val broadcastId: String,
    val broadcastModel: BroadcastModel,
    jobFinished: JobCompletedCallback
) : IHlsFileObserver, CustomFileObserver.EndOfStreamCallback {
    private val context: Context
    /**
     * Set only in onEndFileCreated, and read only in uploadLastManifest, which runs only after
     * endFileWasCreated is true.
     */
    private lateinit var lastManifest: File
    /**
     * True while a chunk upload chain is in progress, so new events queue work instead of starting
     * a second concurrent chain.
     */
    private var isRunning = false
    private val jobFinishedCallback: JobCompletedCallback
    private var endFileWasUploaded = false
    private var endFileWasCreated = false
    private var addedToEvent = false
    @JvmField
    var lastInteractionTimestamp = Date().time

    private val fileObserver: CustomFileObserver by lazy {
        CustomFileObserver(
            currentBroadcastFolder.absolutePath,
            FileObserver.CLOSE_WRITE or FileObserver.MOVED_TO or FileObserver.CREATE,
            this,
            this
        )
    }
    /**
     * Every object goes under broadcasts/<folder name> in the broadcast's bucket, so the fixed
     * manifest name is overwritten in place.
     */
    private val firebaseStorageUploader: FirebaseStorageUploader by lazy {
        FirebaseStorageUploader(
            context,
            broadcastModel.storageBucketName,
            "broadcasts/" + currentBroadcastFolder.name,
            broadcastModel.affiliateId
        )
    }
    private val videoChunkUploadQueue: Queue<UploadFileModel> = LinkedList()
    private val manifestUploadQueue: Queue<UploadFileModel> = LinkedList()

    fun start() {
        fileObserver.startWatching()
    }

    /**
     * Takes the head of the chunk queue. Any .m3u8 file is stored as MAIN_MANIFEST_FILE. When the
     * queue is empty, the chain stops and isRunning is cleared.
     */
    private fun uploadNextFile() {
        lastInteractionTimestamp = Date().time
        isRunning = true
        val videoFile = videoChunkUploadQueue.poll()
        if (videoFile != null) {
            var name = videoFile.file.name
            if (name.equals(CustomFileObserver.endManifestName)) endFileWasUploaded = true
            if (name.contains(".m3u8")) name = MAIN_MANIFEST_FILE
            firebaseStorageUploader.uploadObject(name, videoFile.file, object : IUploadCompleted by videoFile.callback {
                // A chunk that fails to go up is skipped, so the ones queued after it still go up
                override fun onUploadFailed(file: File) = uploadNextFile()
            }, null)
        } else {
            isRunning = false
        }
    }

    override fun onVideoChunkReady(videoChunk: File) {
        lastInteractionTimestamp = Date().time
        videoChunkUploadQueue.add(
            UploadFileModel(
                videoChunk,
            ) {
                // Runs after a successful upload: it may push a playlist and continue the chain,
                // and only then is the local chunk deleted.
                uploadManifest(it)
                it.delete()
            }
        )
        if (!isRunning) {
            uploadNextFile()
        }
    }

    override fun onManifestFileReady(manifestFile: File, manifestCounter: Int) {
        lastInteractionTimestamp = Date().time
        // Playlists are only queued here; each one waits until a chunk upload completes, so the
        // manifest never references a segment that is not yet stored.
        manifestUploadQueue.add(
            UploadFileModel(
                manifestFile,
                manifestCounter
            ) { it.delete() }
        )
    }

    private fun uploadManifest(file: File) {
        Log.d(
            TAG, "uploadManifest: file.name: " + file.name
        )
        videoChunkUploadQueue.isEmpty()
        // Once the end manifest has gone up, no further playlist or chunk upload is started from
        // here.
        if (endFileWasUploaded) return
        if (CustomFileObserver.getFileType(file.name) == CustomFileObserver.FILE_TYPE.VIDEO_CHUNK) {
            val manifest = manifestUploadQueue.poll()
            if (manifest != null) {
                // At most one playlist is taken per finished chunk; a skipped one is deleted
                // without being uploaded.
                if (shouldUploadManifest(manifest)) {
                    firebaseStorageUploader.uploadObject(MAIN_MANIFEST_FILE, manifest.file, {
                        manifest.file.delete()
                        // The final manifest waits until every earlier playlist has been handled,
                        // so it is the last write to MAIN_MANIFEST_FILE.
                        if (endFileWasCreated && manifestUploadQueue.size == 0) {
                            uploadLastManifest()
                        }
                    }, null)
                } else {
                    manifest.file.delete()
                }
            }

            // upload next file
            uploadNextFile()
        }
        // Links the broadcast to its event only once per job, after the first upload completes.
        if (!addedToEvent) {
            FirebaseUtils.getInstance(context).addBroadcastToEvent(broadcastModel.eventId, broadcastId)
            addedToEvent = true
        }
    }

    /**
     * Example: if 7 manifests are still waiting after the poll, counter 9 is uploaded (9 % 3 == 0)
     * but counter 10 is only deleted; with 6 or fewer waiting, every manifest is uploaded.
     */
    private fun shouldUploadManifest(manifest: UploadFileModel): Boolean {
        // if more than 6 manifests are waiting, upload only every third one
        return manifestUploadQueue.size <= OVERLOAD_UPLOAD_THRESHOLD || (manifest.counter % OVERLOAD_UPLOAD_INTERVAL == 0)
    }

    override fun onInitFileReady(initFile: File) {
        firebaseStorageUploader.uploadObject(initFile.name, initFile, {
            it.delete()
        }, null)
    }

    override fun onEndFileCreated(lastManifest: File) {
        endFileWasCreated = true
        this.lastManifest = lastManifest
        if (videoChunkUploadQueue.size == 0 && !isRunning) {
            uploadLastManifest()
        } else if (!isRunning) {
            uploadNextFile()
        }
    }

    private fun uploadLastManifest() {
        val endManifest = UploadFileModel(
            lastManifest
        ) {
            it.delete()
            finishJob()
        }
        firebaseStorageUploader.uploadObject(MAIN_MANIFEST_FILE, endManifest.file, endManifest.callback, null)
    }

    /**
     * Stops the observer, removes local files, marks the broadcast over and fully uploaded, then
     * hands this job back to its owner.
     */
    fun finishJob() {
        fileObserver.stopWatching()
        deleteRecursive(currentBroadcastFolder)
        FirebaseUtils.getInstance(context).setBroadcastIsOver(broadcastId, broadcastModel.eventId)
        FirebaseUtils.getInstance(context).setBroadcastUploadedAllChunks(broadcastId)
        jobFinishedCallback.callback(this)
    }

    /**
     * Children are deleted first because File.delete does not remove a non-empty directory;
     * failures are logged and sent to Sentry, not thrown.
     */
    private fun deleteRecursive(fileOrDirectory: File) {
        try {
            if (fileOrDirectory.isDirectory) {
                for (child in fileOrDirectory.listFiles()!!) {
                    deleteRecursive(child)
                }
            }
            fileOrDirectory.delete()
        } catch (e: Exception) {
            Log.e(TAG, "${e.message}")
            Sentry.captureException(e)
        }
    }

    companion object {
        private const val TAG = "UploadJob"
        const val MAIN_MANIFEST_FILE = "a.m3u8"
        private const val OVERLOAD_UPLOAD_THRESHOLD = 6
        private const val OVERLOAD_UPLOAD_INTERVAL = 3
    }

    init {
        this.jobFinishedCallback = jobFinished
        this.context = context
    }
}
