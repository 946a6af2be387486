package tv.velvatra.stream.camera2.video.upload;

import android.os.FileObserver;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.channels.FileChannel;

/**
 * A {@link FileObserver} that listens to files and notifies its output on a provided interface
 */
public class CustomFileObserver extends FileObserver {
    final String TAG = "CustomFileObserver";
    /**
     * The IHlsFileObserver that is used to notify the output for {@link FileObserver}
     */
    private IHlsFileObserver hlsFileObserver;
    /**
     * The output folder where the m3u8 creates the video chunks and manifest files
     */
    private String mPath;

    public enum FILE_TYPE {
        VIDEO_CHUNK,
        MANIFEST,
        END_FILE,
        INIT_FILE,
        UNDEFINED
    }

    private int manifestCounter = 0;

    private boolean endFileCreated = false;

    /**
     * "end.m3u8" String name of the eof file
     */
    static String endManifestName = "end.m3u8";

    /**
     * Callback notified when the "end of stream" manifest has been created
     */
    public interface EndOfStreamCallback {
        public void onEndFileCreated(File eofFile);
    }

    private EndOfStreamCallback mEndCallback;


    /**
     * Public constructor
     *
     * @param path             the path of the output folder to notify the listing
     * @param mask             the type of event to be notified i.e {@link FileObserver#CREATE}, {@link FileObserver#MODIFY}
     * @param hlsFileObserver  the {@link IHlsFileObserver} interface
     * @param endOfStreamCallback End call back {@link EndOfStreamCallback} interface
     */
    public CustomFileObserver(String path, int mask, IHlsFileObserver hlsFileObserver, EndOfStreamCallback endOfStreamCallback) {
        super(path, mask);
        this.mPath = path;
        this.hlsFileObserver = hlsFileObserver;
        this.mEndCallback = endOfStreamCallback;
    }

    /**
     * Logic which is being processed when the desired {@code event} occurs.
     *
     * @param event    {@link FileObserver#CLOSE_WRITE} the file has been written
     *                 <p>
     *                 {@link FileObserver#MOVED_TO} the file has been moved into the folder
     *                 <p>
     *                 {@link FileObserver#CREATE} the file is created
     * @param fileName the name of the file which has been modified
     * @see FileObserver#onEvent(int, String)
     */
    @Override
    public void onEvent(int event, @Nullable String fileName) {
        Log.d(TAG, "onEvent: event: " + event + " fileName: " + fileName + " endFileCreate: " + endFileCreated);
        //return if is temporarily file
        if (fileName == null) return;
        // Any name containing "tmp" or "out" is dropped before type detection, whatever its
        // extension, so no event for such a file reaches the callbacks.
        if (fileName.contains("tmp") || fileName.contains("out")) {
            return;
        }
        FILE_TYPE fileType = getFileType(fileName);
        switch (fileType) {
            case END_FILE:
                // Only CREATE of the end marker acts. end() then copies "a.m3u8" rather than the
                // marker file itself.
                if (event == FileObserver.CREATE) {
                    end();
                }
                break;
            case INIT_FILE:
                if (event == FileObserver.CLOSE_WRITE) {
                    initFileCreated(fileName);
                }
                break;
            case MANIFEST:
                // The manifest can arrive either written in place or renamed into the folder, so
                // both events trigger a numbered copy.
                if ((event == FileObserver.MOVED_TO) || (event == FileObserver.CLOSE_WRITE)) {
                    manifestFileUpdated(fileName);
                }
                break;
            case VIDEO_CHUNK:
                if (event == FileObserver.CLOSE_WRITE) {
                    videoChunkFileCreated(fileName);
                }
                break;
            default:
                break;
        }
    }


    /**
     * endFileCreated must be set before createTempManifest so the copy goes to "end.m3u8" with the
     * end-list tag. The counter is passed but not incremented here.
     */
    private void end() {
        endFileCreated = true;
        File endManifest = createTempManifest("a.m3u8", manifestCounter);
        mEndCallback.onEndFileCreated(endManifest);
    }


    /**
     * Simple method to recognize the file type
     *
     * @param fileName the file name
     * @return the {@link FILE_TYPE}
     */
    public static FILE_TYPE getFileType(String fileName) {
        // Order matters: ".end" wins over every other rule. Only the exact name "a.m3u8" is a
        // manifest, so the copies "a0.m3u8" and "end.m3u8" classify as UNDEFINED and their own
        // events are ignored.
        if (fileName.contains(".end")) {
            return FILE_TYPE.END_FILE;
        }
        if (fileName.equals("a.m3u8")) {
            return FILE_TYPE.MANIFEST;
        }
        if (fileName.contains("init.mp4")) {
            return FILE_TYPE.INIT_FILE;
        }
        if (fileName.contains(".ts") || fileName.contains(".m4s")) {
            return FILE_TYPE.VIDEO_CHUNK;
        }
        return FILE_TYPE.UNDEFINED;
    }

    private void videoChunkFileCreated(String fileName) {
        File file = new File(mPath, fileName);
        hlsFileObserver.onVideoChunkReady(file);

    }

    private void manifestFileUpdated(String fileName) {
        // The counter is read before it is incremented. The first manifest event yields "a0.m3u8"
        // reported with 0, the next yields "a1.m3u8" with 1.
        File tempM3u8 = createTempManifest(fileName, manifestCounter);
        hlsFileObserver.onManifestFileReady(tempM3u8, manifestCounter);
        manifestCounter++;
    }

    //Copies the m3u8 content into a new numbered m3u8 file; once the end file exists the copy goes to the end manifest and gets an end-list tag.
    private File createTempManifest(String filename, int manifestCount) {
        File newFile;
        if (endFileCreated) {
            newFile = new File(mPath + "/" + endManifestName);
        } else {
            newFile = new File(mPath + "/a" + manifestCount + ".m3u8");
        }
        try {
            // An existing target is returned as is, without copying. Later end events therefore
            // return the same "end.m3u8" unchanged.
            if (!newFile.exists()) {
                newFile.createNewFile();
                try (FileChannel src = new FileInputStream(mPath + "/" + filename).getChannel();
                     FileChannel dst = new FileOutputStream(newFile).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }
                if (endFileCreated) {
                    // Opened in append mode after the copy, so the tag follows the copied playlist
                    // text.
                    Writer writer = new BufferedWriter(new FileWriter(newFile, true), 1024);
                    writer.write("#EXT-X-ENDLIST");
                    writer.close();
                    Log.d(TAG, "createTempManifest: " + manifestCount + " .m3u8 + endFileCreated");
                }

            }

        } catch (IOException e) {
            // On an IOException the file is still returned. It may be empty or partly written.
            e.printStackTrace();
        }

        return newFile;
    }

    private void initFileCreated(String fileName) {
        File file = new File(mPath, fileName);
        hlsFileObserver.onInitFileReady(file);
    }

    @Override
    public void stopWatching() {
        super.stopWatching();
    }
}
