package tv.velvatra.stream.camera2.video.ffmpeg.interfaces;

import java.util.Map;

/**
 * Runs commands against an external binary. Each execute call returns an FFtask that identifies
 * that run for the later isCommandRunning and killRunningProcesses calls.
 */
public interface FFbinaryInterface {

    /**
     * Check whether the binary can be used
     *
     * @return true if supported, false if not supported.
     */
    boolean isSupported();

    /**
     * Execute command to binary
     *
     * @param environment environment to set in the process
     * @param command command to run
     * @param ffmpegExecuteResponseHandler response handler for the task
     * @return FFtask instance for calling other methods
     */
    FFtask execute(Map<String, String> environment, String[] command, FFcommandExecuteResponseHandler ffmpegExecuteResponseHandler);
    /**
     * Overload of the call above that takes no environment map, only the command and its response
     * handler.
     */
    FFtask execute(String[] command, FFcommandExecuteResponseHandler ffmpegExecuteResponseHandler);

    /**
     * Check to see if a command is still running
     *
     * @param task the task instance used while running
     * @return true if the command is running, false if not.
     */
    boolean isCommandRunning(FFtask task);

    /**
     * Attempt to kill the sub-process
     *
     * @param task the task instance used while running
     * @return true if the process could be killed.
     */
    boolean killRunningProcesses(FFtask task);

    /**
     * set the timeout value for binary commands
     *
     * @param timeout timeout value
     */
    void setTimeout(long timeout);

}
