package tv.velvatra.lib.callbacks;

/**
 * Progress of a media upload, as UploadProgressSingleton hands it on.
 */
public interface IUploadCallback {
    void onUploadProgress(int progress);

    void onUploadSuccess();

    void onUploadCanceled();

    void onError(String error);
}
