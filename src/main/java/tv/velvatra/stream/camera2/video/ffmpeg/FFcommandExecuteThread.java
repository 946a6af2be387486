package tv.velvatra.stream.camera2.video.ffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import tv.velvatra.stream.camera2.video.ffmpeg.interfaces.FFcommandExecuteResponseHandler;
import tv.velvatra.stream.camera2.video.ffmpeg.interfaces.FFtask;
import tv.velvatra.stream.camera2.video.ffmpeg.interfaces.OnVideoData;

/**
 * One ffmpeg process, run from this thread. Its stdin is fed the chunks handed to
 * {@link #OnVideoDataReady}; each line it prints (stdout and stderr together) goes to onProgress,
 * and its exit to onSuccess (code 0) or onFailure with its last line, then onFinish.
 * {@link #sendQuitSignal} and {@link #release} close stdin, so ffmpeg finishes its output and
 * exits by itself; {@link #killRunningProcess} ends it at once.
 */
public class FFcommandExecuteThread extends Thread implements FFtask, OnVideoData {

    private final String[] command;
    private final Map<String, String> environment;
    private final FFcommandExecuteResponseHandler handler;
    private final long timeout;

    /**
     * Released once the process has started or failed to, so chunks that come earlier wait for it
     * instead of being lost.
     */
    private final CountDownLatch processStarted = new CountDownLatch(1);
    private final Object inputLock = new Object();
    private volatile Process process;
    /**
     * ffmpeg's stdin, null once closed. Guarded by inputLock.
     */
    private OutputStream input;
    private boolean quitRequested = false;
    private volatile boolean completed = false;

    FFcommandExecuteThread(String[] command, Map<String, String> environment, FFcommandExecuteResponseHandler handler, long timeout) {
        super("FFcommandExecuteThread");
        this.command = command;
        this.environment = environment;
        this.handler = handler;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        handler.onStart();
        try {
            ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
            if (environment != null) {
                builder.environment().putAll(environment);
            }
            process = builder.start();
        } catch (IOException e) {
            Log.e("FFcommandExecuteThread-> run-> cannot start ffmpeg", e);
            completed = true;
            processStarted.countDown();
            handler.onFailure(e.getMessage());
            handler.onFinish();
            return;
        }
        synchronized (inputLock) {
            input = process.getOutputStream();
            // A quit that came before the start still ends the input
            if (quitRequested) {
                closeInput();
            }
        }
        processStarted.countDown();
        if (timeout != Long.MAX_VALUE) {
            new Handler(Looper.getMainLooper()).postDelayed(this::killRunningProcess, timeout);
        }

        String lastLine = "";
        try (BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = output.readLine()) != null) {
                lastLine = line;
                handler.onProgress(line);
            }
        } catch (IOException e) {
            Log.e("FFcommandExecuteThread-> run-> output lost", e);
        }

        int exitCode;
        try {
            exitCode = process.waitFor();
        } catch (InterruptedException e) {
            process.destroy();
            exitCode = -1;
        }
        synchronized (inputLock) {
            closeInput();
        }
        completed = true;
        Log.d("FFcommandExecuteThread-> run-> exit code: " + exitCode);
        if (exitCode == 0) {
            handler.onSuccess(lastLine);
        } else {
            handler.onFailure(lastLine);
        }
        handler.onFinish();
    }

    /**
     * Writes one chunk to ffmpeg's stdin. Once ffmpeg has stopped reading, the input is closed and
     * later chunks are dropped.
     */
    @Override
    public void OnVideoDataReady(byte[] data) {
        try {
            processStarted.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        synchronized (inputLock) {
            if (input == null) {
                return;
            }
            try {
                input.write(data);
                input.flush();
            } catch (IOException e) {
                Log.e("FFcommandExecuteThread-> OnVideoDataReady-> ffmpeg stopped reading", e);
                closeInput();
            }
        }
    }

    @Override
    public boolean isProcessCompleted() {
        return completed;
    }

    @Override
    public boolean killRunningProcess() {
        Process running = process;
        if (running == null || completed) {
            return false;
        }
        running.destroy();
        return true;
    }

    /**
     * Ends ffmpeg's input: it writes out what it was given (the last segment and the playlist)
     * and exits.
     */
    @Override
    public void sendQuitSignal() {
        synchronized (inputLock) {
            quitRequested = true;
            closeInput();
        }
    }

    /**
     * Nothing more is fed to ffmpeg; the thread closes the rest once the process has exited.
     */
    public void release() {
        sendQuitSignal();
    }

    private void closeInput() {
        if (input == null) {
            return;
        }
        try {
            input.close();
        } catch (IOException e) {
            Log.e("FFcommandExecuteThread-> closeInput", e);
        }
        input = null;
    }
}
