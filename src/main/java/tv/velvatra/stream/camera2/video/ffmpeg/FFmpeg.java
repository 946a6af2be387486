package tv.velvatra.stream.camera2.video.ffmpeg;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.velvatra.stream.camera2.video.ffmpeg.interfaces.FFbinaryContextProvider;
import tv.velvatra.stream.camera2.video.ffmpeg.interfaces.FFbinaryInterface;
import tv.velvatra.stream.camera2.video.ffmpeg.interfaces.FFcommandExecuteResponseHandler;
import tv.velvatra.stream.camera2.video.ffmpeg.interfaces.FFtask;
import tv.velvatra.stream.firebase.utils.SharedUtils;

/**
 * Runs the ffmpeg executable, each command on its own {@link FFcommandExecuteThread}. An app ships
 * it as lib/&lt;abi&gt;/libffmpeg.so, which the installer unpacks into nativeLibraryDir, the one
 * app folder it may be executed from; the system property {@link #BINARY_PROPERTY} names another
 * executable instead (e.g. /usr/bin/ffmpeg where the app runs on a desktop JVM).
 */
public class FFmpeg implements FFbinaryInterface {

    public static final String BINARY_PROPERTY = "velvatra.ffmpeg";
    private static final String SHIPPED_BINARY_NAME = "libffmpeg.so";

    private static FFmpeg instance = null;

    private final FFbinaryContextProvider contextProvider;
    private final List<FFcommandExecuteThread> tasks = new ArrayList<>();
    /**
     * Long.MAX_VALUE means no time limit: a live stream runs as long as it is fed.
     */
    private long timeout = Long.MAX_VALUE;

    private FFmpeg(FFbinaryContextProvider contextProvider) {
        this.contextProvider = contextProvider;
        Log.setDebug(SharedUtils.INSTANCE.isDebug(contextProvider.provide()));
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            Context applicationContext = context.getApplicationContext();
            instance = new FFmpeg(() -> applicationContext);
        }
        return instance;
    }

    private File getBinary() {
        String path = System.getProperty(BINARY_PROPERTY);
        if (TextUtils.isEmpty(path)) {
            path = contextProvider.provide().getApplicationInfo().nativeLibraryDir + "/" + SHIPPED_BINARY_NAME;
        }
        return new File(path);
    }

    /**
     * True when the binary exists and may be executed.
     */
    @Override
    public boolean isSupported() {
        File binary = getBinary();
        boolean supported = binary.isFile() && binary.canExecute();
        Log.d("isSupported: " + binary + " -> " + supported);
        return supported;
    }

    /**
     * Starts ffmpeg with the given arguments and returns its running thread at once; the handler
     * hears of its output and its end.
     */
    @Override
    public FFcommandExecuteThread execute(Map<String, String> environment, String[] command, FFcommandExecuteResponseHandler ffmpegExecuteResponseHandler) {
        String[] binaryCommand = new String[command.length + 1];
        binaryCommand[0] = getBinary().getAbsolutePath();
        System.arraycopy(command, 0, binaryCommand, 1, command.length);

        FFcommandExecuteThread task = new FFcommandExecuteThread(binaryCommand, environment, ffmpegExecuteResponseHandler, timeout);
        synchronized (tasks) {
            tasks.add(task);
        }
        task.start();
        return task;
    }

    @Override
    public FFcommandExecuteThread execute(String[] command, FFcommandExecuteResponseHandler ffmpegExecuteResponseHandler) {
        return execute(null, command, ffmpegExecuteResponseHandler);
    }

    @Override
    public boolean isCommandRunning(FFtask task) {
        return task != null && !task.isProcessCompleted();
    }

    @Override
    public boolean killRunningProcesses(FFtask task) {
        return task != null && task.killRunningProcess();
    }

    /**
     * Applies to the commands started after it: one still running after timeout milliseconds is
     * killed.
     */
    @Override
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * Tells every command still running to quit, so ffmpeg finishes what it was given, and forgets
     * them all.
     */
    public void clear() {
        synchronized (tasks) {
            for (FFcommandExecuteThread task : tasks) {
                if (!task.isProcessCompleted()) {
                    task.sendQuitSignal();
                }
            }
            tasks.clear();
        }
    }
}
