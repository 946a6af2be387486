package tv.velvatra.stream.camera2.video.ffmpeg.interfaces;

/**
 * Hooks that bracket a process run; FFcommandExecuteResponseHandler extends them with message
 * callbacks.
 */
public interface ResponseHandler {
    //on start of process
    void onStart();
    //on process finish
    void onFinish();
}
