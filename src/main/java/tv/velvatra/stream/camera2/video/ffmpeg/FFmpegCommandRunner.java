/*
 * Starts an FFmpeg process that reads an MPEG-TS stream from standard input and writes an HLS
 * playlist with fragmented MP4 segments into the given directory. The one static method checks
 * support first. It then passes the split argument list and a callback handler to the FFmpeg
 * singleton and returns the running command object.
 */
package tv.velvatra.stream.camera2.video.ffmpeg;

import android.content.Context;

import tv.velvatra.stream.firebase.utils.SnappLog;

public class FFmpegCommandRunner {

    private static final String TAG = "FFmpegCommandRunner";

    public static FFcommandExecuteThread startLowQuality(Context context, String path) {
        FFcommandExecuteThread ffCommand = null;

        // When FFmpeg is unsupported the method returns null, so callers must check the result
        // before using it.
        if (FFmpeg.getInstance(context).isSupported()) {
            // ffmpeg is supported
            SnappLog.INSTANCE.logSentry("FFmpeg isSupported!");
            // Options before -i describe the piped input. After it, video is copied unchanged,
            // audio is re-encoded to AAC with resampling to stay in sync, and one-second fMP4
            // segments are listed in an event playlist at path/a.m3u8. Because the string is split
            // on spaces, path must contain none.
            String command = "-f mpegts -c:v h264 -max_probe_packets 3 -packetsize 188 -analyzeduration 1000000 -i pipe:0 -c:a aac -af aresample=async=1 -c:v copy -loglevel 48 -hls_segment_type fmp4 -hls_time 1 -hls_playlist_type event " + (path + "/a.m3u8");

            // The handler only logs: failures and successes go to the Sentry logger, and progress,
            // start and finish go to logcat alone.
            ffCommand = FFmpeg.getInstance(context).execute(command.split(" "),
                    new ExecuteBinaryResponseHandler() {
                        @Override
                        public void onFailure(String message) {
                            SnappLog.INSTANCE.logSentry("FFcommandExecuteThread-> onFailure-> message: " + message);
                        }

                        @Override
                        public void onSuccess(String message) {
                            SnappLog.INSTANCE.logSentry("FFcommandExecuteThread-> onSuccess-> message: " + message);
                            android.util.Log.d(TAG, "onSuccess: " + message);
                        }

                        @Override
                        public void onProgress(String message) {
                            android.util.Log.d(TAG, "onProgress: " + message);
                        }

                        @Override
                        public void onStart() {
                            android.util.Log.d(TAG, "onStart: ");
                        }

                        @Override
                        public void onFinish() {
                            android.util.Log.d(TAG, "onFinish: ");
                        }
                    });

            return ffCommand;

        } else {
            android.util.Log.d(TAG, "ffmpeg is not supported: ");
            SnappLog.INSTANCE.logSentry("FFmpeg is Not Supported!!");
            return null;
        }
    }
}
