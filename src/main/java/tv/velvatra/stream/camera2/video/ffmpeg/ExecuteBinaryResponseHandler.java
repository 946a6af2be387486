package tv.velvatra.stream.camera2.video.ffmpeg;

import tv.velvatra.stream.camera2.video.ffmpeg.interfaces.FFcommandExecuteResponseHandler;

/**
 * A response handler that does nothing, so callers override only the callbacks they need.
 */
public class ExecuteBinaryResponseHandler implements FFcommandExecuteResponseHandler {

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(String message) {
    }

    @Override
    public void onProgress(String message) {
    }

    @Override
    public void onFailure(String message) {
    }
}
