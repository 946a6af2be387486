/*
 * Callback for text messages on success, progress and failure, plus inherited start and finish.
 */
package tv.velvatra.stream.camera2.video.ffmpeg.interfaces;

public interface FFcommandExecuteResponseHandler extends ResponseHandler {
    void onSuccess(String message);
    void onProgress(String message);
    void onFailure(String message);
}
