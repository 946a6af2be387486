package tv.velvatra.stream.camera2.video.upload;

import java.io.File;

/**
 * Called with the local file once its upload has succeeded, or through onUploadFailed once it has
 * failed and is not retried.
 */
public interface IUploadCompleted {
    void onUploadCompleted(File file);

    default void onUploadFailed(File file) {
    }
}
