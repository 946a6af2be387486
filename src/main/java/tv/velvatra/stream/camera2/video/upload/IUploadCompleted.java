package tv.velvatra.stream.camera2.video.upload;

import java.io.File;

/**
 * Called with the local file once its upload has succeeded.
 */
public interface IUploadCompleted {
    void onUploadCompleted(File file);
}
