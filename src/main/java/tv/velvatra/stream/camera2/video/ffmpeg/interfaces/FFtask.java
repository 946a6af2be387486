/*
 * Handle to a running process: check completion, kill it, or signal quit.
 */
package tv.velvatra.stream.camera2.video.ffmpeg.interfaces;

public interface FFtask {
    boolean isProcessCompleted();

    boolean killRunningProcess();

    void sendQuitSignal();

}
