/*
 * Records video and audio from a camera or an input surface as an MPEG-2 transport stream into a
 * pipe, and feeds that stream to an FFmpeg thread while an uploading service is given the output
 * folder. prepare stores the surface and camera and builds a MediaRecorder whose output is the
 * pipe's write end. start launches the uploading service and the low-quality FFmpeg runner,
 * prepares again and begins recording; a reader thread then copies the pipe's read end to FFmpeg
 * in fixed chunks. stop clears the volatile isRecording flag, which the start executor, the reader
 * thread and stop's caller share, then ends every part and calls release.
 */
package tv.velvatra.stream.camera2.video.cameraUtils;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.ParcelFileDescriptor;
import android.view.Surface;

import io.sentry.Sentry;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tv.velvatra.stream.camera2.video.ffmpeg.FFcommandExecuteThread;
import tv.velvatra.stream.camera2.video.ffmpeg.FFmpegCommandRunner;
import tv.velvatra.stream.camera2.video.pojos.BroadcastModel;
import tv.velvatra.stream.camera2.video.upload.UploadingService;
import tv.velvatra.stream.firebase.utils.SnappLog;

public class HlsMediaRecorder {

    private final static String TAG = HlsMediaRecorder.class.getSimpleName();
    /**
     * 188 bytes is the fixed MPEG-TS packet size, so reads in multiples of it keep FFmpeg's input
     * aligned to packet boundaries.
     */
    private final int TS_PACKET_SIZE = 188;
    /**
     * Each read is 188 * 20 = 3760 bytes, so FFmpeg receives whole chunks of twenty packets.
     */
    private final int NUMBER_OF_PACKETS_TO_BUFFER = 20;
    MediaRecorder mMediaRecorder;
    private ParcelFileDescriptor parcelRead;
    private ParcelFileDescriptor parcelWrite;
    private FileInputStream cameraStream;
    private Thread pipeThread;
    Context mContext;
    int width, height, fps, videoBitrate;
    private String outputFolderPath;
    private Surface mSurface;
    private Camera mCamera;
    private FFcommandExecuteThread mFFmpegExecuteThreadLQ;
    public volatile boolean isRecording = false;
    private final BroadcastModel broadcastModel;

    /**
     * Only stores the settings; no recorder or pipe exists until prepare is called with a surface.
     */
    public HlsMediaRecorder(Context context, int width, int height, int fps, int videoBitrate, final BroadcastModel broadcastModel) {
        this.mContext = context;
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.videoBitrate = videoBitrate;
        this.broadcastModel = broadcastModel;
        SnappLog.INSTANCE.log(TAG + "-> constructor-> videoBitrate: " + this.videoBitrate);
    }

    /**
     * The recorder is rebuilt only if one exists and is not recording; a recording keeps its
     * bitrate and the new one applies from the next recorder. The rebuilt recorder gets a new pipe,
     * replacing parcelRead, and is neither prepared nor started here.
     */
    public void updateVideoBitrate(final int videoBitrate) {
        this.videoBitrate = videoBitrate;

        boolean isMediaRecorderNull = mMediaRecorder == null;

        SnappLog.INSTANCE.log(TAG + "-> updateVideoBitrate-> videoBitrate: " + this.videoBitrate + " isRecording: " + this.isRecording + " isMediaRecorderNull: " + isMediaRecorderNull);


        if (mMediaRecorder != null && !isRecording) {
            mMediaRecorder.release();
            this.mMediaRecorder = null;

            createRecorder();
        }
    }

    private void createRecorder() {
        // Without a surface no recorder is built and mMediaRecorder keeps its previous value, so
        // callers check it for null.
        if (mSurface == null)
            return;

        mMediaRecorder = new MediaRecorder();

        // A legacy Camera is used directly as the video source with the surface as preview;
        // otherwise frames come from the surface itself.
        if (mCamera != null) {
            mMediaRecorder.setCamera(mCamera);
            mMediaRecorder.setPreviewDisplay(mSurface);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        } else {
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mMediaRecorder.setInputSurface(mSurface);
        }

        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_2_TS);
        mMediaRecorder.setVideoEncodingBitRate(this.videoBitrate);
        SnappLog.INSTANCE.log(TAG + "-> createRecorder-> videoBitrate: " + this.videoBitrate);

        // A zero or negative fps leaves the encoder's default frame rate in place.
        if (fps > 0)
            mMediaRecorder.setVideoFrameRate(fps);
        mMediaRecorder.setVideoSize(width, height);

        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        // Only the audio bitrate and sample rate come from the high-quality camcorder profile; the
        // video size and bitrate come from this object's fields.
        final CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);

        mMediaRecorder.setAudioEncodingBitRate(camcorderProfile.audioBitRate);
        mMediaRecorder.setAudioSamplingRate(camcorderProfile.audioSampleRate);

        mMediaRecorder.setOnInfoListener((mr, what, extra) -> {
            SnappLog.INSTANCE.log(TAG + "-> Received info, what: " + what + " extra: " + extra);
        });
        mMediaRecorder.setOnErrorListener((mr, what, extra) -> {
            SnappLog.INSTANCE.log(TAG + "->OnErrorListener->   what: " + what + " extra: " + extra);
        });
        // The pipe is attached last, after all encoder settings, so prepare sees a complete
        // configuration.
        setPipeAsVideoOutput();
    }

    /**
     * The write end becomes the recorder's output, and prepare closes this copy of it. The read end
     * is kept in parcelRead for pipeStreamToFFmpeg.
     */
    private void setPipeAsVideoOutput() {
        SnappLog.INSTANCE.log(TAG + "-> setPipeAsVideoOutput");
        try {
            ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();

            parcelRead = new ParcelFileDescriptor(pipe[0]);
            parcelWrite = new ParcelFileDescriptor(pipe[1]);
            mMediaRecorder.setOutputFile(parcelWrite.getFileDescriptor());

        } catch (Exception e) {
            SnappLog.INSTANCE.log(TAG + "-> setPipeAsVideoOutput ERROR: " + e.getMessage());
            e.printStackTrace();
            Sentry.captureException(e);
        }
    }

    public void start(final String outputFolderPath) {
        this.outputFolderPath = outputFolderPath;

        if (mCamera != null) {
            mCamera.unlock();
        }

        // The camera is unlocked on the calling thread. Service start, FFmpeg start, prepare and
        // recording run on a new single-thread executor, whose thread ends once that is done.
        ExecutorService startExecutor = Executors.newSingleThreadExecutor();
        startExecutor.execute(() -> {

            // The uploading service starts before any data is recorded, so it is told the folder
            // path before segments appear there.
            startUploadingService(mContext, outputFolderPath);

            SnappLog.INSTANCE.log(TAG + ": start: videoBitrate: " + videoBitrate);

            // FFmpeg is started before the recorder so mFFmpegExecuteThreadLQ is set when the
            // reader thread begins passing data to it.
            mFFmpegExecuteThreadLQ = FFmpegCommandRunner.startLowQuality(mContext, outputFolderPath);

            //noinspection ConstantConditions
            if (prepare(mSurface, mCamera) && (mMediaRecorder != null && !isRecording)) {
                // Recording starts only when prepare succeeds and a recorder exists that is not
                // yet recording; otherwise release frees the recorder and the FFmpeg thread.
                mMediaRecorder.start();
                isRecording = true;
                pipeStreamToFFmpeg();
            } else
                release();
        });
        startExecutor.shutdown();
    }

    private void startUploadingService(final Context context, final String outputFolderPath) {
        Intent intent = new Intent(context, UploadingService.class);

        // The folder path and broadcast model travel as intent extras under these keys, which the
        // service must read with the same names.
        intent.putExtra("BROADCAST_FOLDER_PATH", outputFolderPath);
        intent.putExtra("broadcastModel", broadcastModel);

        context.startService(intent);
    }

    private void pipeStreamToFFmpeg() {
        pipeThread = new Thread(() -> {
            // The same buffer array is reused on every read and handed to FFmpeg each time, so its
            // contents are overwritten by the next read.
            final byte[] buffer = new byte[TS_PACKET_SIZE * NUMBER_OF_PACKETS_TO_BUFFER];

            try {
                cameraStream = new FileInputStream(parcelRead.getFileDescriptor());

                DataInputStream dataInputStream = new DataInputStream(cameraStream);

                // The loop checks isRecording only between reads, so after stop clears it the
                // thread leaves once its current read returns.
                while (isRecording) {
                    try {
                        // readFully blocks until all 3760 bytes arrive or the stream ends, so
                        // partial chunks are never passed on.
                        dataInputStream.readFully(buffer);

                        if (mFFmpegExecuteThreadLQ != null) {
                            mFFmpegExecuteThreadLQ.OnVideoDataReady(buffer);
                        }
                    } catch (EOFException e) {
                        SnappLog.INSTANCE.log(TAG + "-> pipeStreamToFFmpeg-> readFully-> EOFException: " + e.getMessage());
                    } catch (IOException e) {
                        SnappLog.INSTANCE.log(TAG + "-> pipeStreamToFFmpeg-> readFully-> IOException: " + e.getMessage());
                    }
                }
                cameraStream.close();

            } catch (IOException e) {
                e.printStackTrace();
                Sentry.captureException(e);
                SnappLog.INSTANCE.log(TAG + "-> pipeStreamToFFmpeg ERROR: " + e.getMessage());
                try {
                    SnappLog.INSTANCE.log(TAG + "-> pipeStreamToFFmpeg->  cameraStream.close");
                    cameraStream.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                    Sentry.captureException(closeException);
                    SnappLog.INSTANCE.log(TAG + "-> pipeStreamToFFmpeg ERROR: " + e.getMessage());
                }
            }
        });
        pipeThread.start();
    }

    public void stop() {
        // Cleared first so the reader thread stops forwarding data before the recorder and FFmpeg
        // are shut down.
        isRecording = false;

        // The end marker is written before the recorder stops, so it is in the folder before
        // FFmpeg receives its quit signal.
        createEndStreamFile();

        if (mMediaRecorder != null)
            mMediaRecorder.stop();
        if (pipeThread != null) {
            pipeThread.interrupt();
        }

        if (mFFmpegExecuteThreadLQ != null) {
            mFFmpegExecuteThreadLQ.sendQuitSignal();
        }
        // release runs last, after stop, so the recorder is stopped before it is freed.
        release();
    }

    private void createEndStreamFile() {
        SnappLog.INSTANCE.log(TAG + "-> createEndStreamFile-> starting point");
        if (outputFolderPath != null) {
            try {
                // The marker file "a.end" goes directly into the output folder; createNewFile
                // leaves an existing file unchanged.
                File endFile = new File(this.outputFolderPath + "/a.end");
                // No folder is created here; if the output folder is missing, no marker is written
                // and the case is only logged.
                if (endFile.getParentFile() != null && endFile.getParentFile().exists()) {
                    SnappLog.INSTANCE.log(TAG + "-> createEndStreamFile-> file: " + this.outputFolderPath + " HAS PARENT FILE!-> createNewFile");
                    endFile.createNewFile();
                } else {
                    SnappLog.INSTANCE.log(TAG + "-> createEndStreamFile-> file: " + this.outputFolderPath + " HAS NO PARENT FILE!");
                }
            } catch (IOException e) {
                SnappLog.INSTANCE.log(TAG + "-> createEndStreamFile-> TRY/CATCH ERROR: " + e.getMessage());
                e.printStackTrace();
                Sentry.captureException(e);
            }
        }
    }

    /**
     * Returns true when no recorder could be built for lack of a surface, so a true result does
     * not guarantee a recorder exists.
     */
    public boolean prepare(Surface surface, Camera camera) {
        SnappLog.INSTANCE.log(TAG + "-> prepare");
        mCamera = camera;
        mSurface = surface;
        createRecorder();

        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.prepare();
                // The prepared recorder holds its own copy of the write end, so the reader gets
                // the end of the stream once the recorder stops.
                parcelWrite.close();
            } catch (IOException e) {
                SnappLog.INSTANCE.log("HlsMediaRecorder-> prepare-> TRY/CATCH ERROR: " + e.getMessage());
                Sentry.captureException(e);
                e.printStackTrace();
                // On a failed prepare the recorder and the FFmpeg thread are released before false
                // is returned.
                release();
                return false;
            }
        }
        return true;
    }

    public void release() {
        SnappLog.INSTANCE.log("HlsMediaRecorder-> release");
        if (mMediaRecorder != null) {
            SnappLog.INSTANCE.log("HlsMediaRecorder-> release mMediaRecorder is not null");
            mMediaRecorder.release();
            mMediaRecorder = null;
            // Dropping parcelRead means a new pipe, made by createRecorder, is needed before the
            // reader thread can run again.
            parcelRead = null;
        } else
            SnappLog.INSTANCE.log("HlsMediaRecorder-> release mMediaRecorder is NULL");

        // The FFmpeg thread is released on every call, even when no recorder exists.
        if (mFFmpegExecuteThreadLQ != null) {
            mFFmpegExecuteThreadLQ.release();
        }
    }
}
