/*
 * On each resume, the screen finds the status view, settings button and camera view again, sets up
 * the audio device and the preview, then syncs the broadcast button and timer. GoCoder status and
 * error callbacks repeat that sync on the main thread. mBtnBroadcast, mTimerView and the
 * finalizing views are not found here, so they must be set before syncUIControlState or
 * setBroadcastIsOverWithDelay runs. broadcastStartTime is set when streaming is first seen with
 * the timer stopped. It yields the duration queued after the finalizing delay. onDestroy detaches
 * whichever Firebase listeners are set.
 */
package tv.velvatra.lib.ui.activities.broadcasting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.firebase.database.ValueEventListener;
import com.wowza.gocoder.sdk.api.WowzaGoCoder;
import com.wowza.gocoder.sdk.api.broadcast.WZBroadcast;
import com.wowza.gocoder.sdk.api.devices.WZAudioDevice;
import com.wowza.gocoder.sdk.api.devices.WZCameraView;
import com.wowza.gocoder.sdk.api.status.WZStatus;

import tv.velvatra.lib.R;
import tv.velvatra.lib.customViews.MultiStateButton;
import tv.velvatra.lib.customViews.StatusView;
import tv.velvatra.lib.customViews.TimerView;
import tv.velvatra.lib.monitorNetwork.ListenToABRChanges;
import tv.velvatra.lib.util.FirebaseUtil;
import tv.velvatra.stream.firebase.utils.SnappLog;

/**
 * The camera screen of a GoCoder broadcast: its controls and devices, the broadcast status on the
 * status view (a refused SDK licence shows there as an error), and the end of a broadcast, which
 * lets the stream finish behind a progress bar before it is ended and marked over.
 */
public abstract class CameraActivityBase extends GoCoderSDKActivityBase {
    private final static String TAG = CameraActivityBase.class.getSimpleName();

    /**
     * Milliseconds the finalizing bar takes to fill before the broadcast is ended; 3000 is three
     * seconds.
     */
    private static final long FINALIZING_VIDEO_DELAY = 3000;

    protected String eventId = null;
    protected String broadcastId = null;

    protected MultiStateButton mBtnTorch = null;
    protected MultiStateButton mBtnSwitchCamera = null;
    protected MultiStateButton mBtnBroadcast = null;
    protected MultiStateButton mBtnSettings = null;
    protected ImageView mImgExit = null;
    protected TimerView mTimerView = null;
    protected RelativeLayout speedTestProgressWrapper = null;
    protected ImageView speedTestProgressGif = null;
    protected ProgressBar progressBarFinalizingVideo = null;
    protected RelativeLayout rlFinalizingVideo = null;
    protected StatusView mStatusView = null;

    protected WZCameraView mWZCameraView = null;
    protected WZAudioDevice mWZAudioDevice = null;

    protected boolean streamEnded = false;
    protected boolean isSpeedTestProgressOnDisplay = false;
    protected boolean isDeterminateProgressOnDisplay = false;
    protected ValueEventListener broadcastBlacklistListener = null;
    protected ValueEventListener eventOverListener = null;
    protected ListenToABRChanges abrHandler = null;

    /**
     * elapsedRealtime at the first sync that saw streaming. It stays 0 if streaming was never
     * seen, and then the queued duration is 0.
     */
    private long broadcastStartTime = 0;

    public abstract void onToggleBroadcast(View v);

    protected abstract void forceHideChatFragment();

    protected abstract void canShowChatFragment();

    @Override
    protected void onResume() {
        super.onResume();
        initUIControls();
        initGoCoderDevices();
        syncUIControlState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each listener is removed only if it was set, using broadcastId and eventId as they stand
        // at destroy time.
        if (broadcastBlacklistListener != null)
            FirebaseUtil.getInstance(this).removeBroadcastListener(broadcastId, broadcastBlacklistListener);
        if (eventOverListener != null)
            FirebaseUtil.getInstance(this).removeEventListener(eventId, eventOverListener);
    }

    private void initUIControls() {
        mBtnSettings = findViewById(R.id.ic_settings);
        mStatusView = findViewById(R.id.statusView);
        mWZCameraView = findViewById(R.id.cameraPreview);
    }

    /**
     * The camera and microphone work only for a licensed SDK; otherwise the status view tells why.
     */
    private void initGoCoderDevices() {
        // A null SDK instance means GoCoder could not start. The last error's description goes to
        // the status view, and no device or preview is set up.
        if (sGoCoderSDK == null) {
            SnappLog.INSTANCE.log(TAG + "-> initGoCoderDevices-> " + WowzaGoCoder.getLastError());
            mStatusView.setErrorMessage(WowzaGoCoder.getLastError().getErrorDescription());
            return;
        }
        // The audio device is made once and kept across resumes.
        if (mWZAudioDevice == null) mWZAudioDevice = new WZAudioDevice();
        // The preview starts only with permissions granted and the preview flag on. The
        // isPreviewing check stops a second resume from restarting a running preview.
        if (mPermissionsGranted && isCameraPreviewOn && !mWZCameraView.isPreviewing())
            mWZCameraView.startPreview();
    }

    /**
     * The broadcast button is on while streaming and usable while idle or streaming; the timer runs
     * from the start of streaming until the screen stops it.
     */
    protected void syncUIControlState() {
        WZBroadcast broadcast = getBroadcast();
        // A null broadcast counts as idle and not streaming. A status that is neither running nor
        // idle, such as one between the two, leaves the button disabled.
        boolean isStreaming = broadcast != null && broadcast.getStatus().isRunning();
        boolean isIdle = broadcast == null || broadcast.getStatus().isIdle();
        mBtnBroadcast.setEnabled(isIdle || isStreaming);
        mBtnBroadcast.setState(isStreaming);
        // Starting only a stopped timer keeps broadcastStartTime at the first running status.
        // Later running statuses leave it untouched, so updates at 10 s and 20 s into a stream do
        // not move it.
        if (isStreaming && !mTimerView.isRunning()) {
            broadcastStartTime = SystemClock.elapsedRealtime();
            mTimerView.startTimer();
        }
    }

    @Override
    public void onWZStatus(final WZStatus goCoderStatus) {
        super.onWZStatus(goCoderStatus);
        // Views change only through runOnUiThread, which runs at once on the main thread and posts
        // from any other.
        runOnUiThread(() -> {
            mStatusView.setStatus(goCoderStatus);
            // The chat panel is offered again on every running status.
            if (goCoderStatus.isRunning()) canShowChatFragment();
            syncUIControlState();
        });
    }

    @Override
    public void onWZError(final WZStatus goCoderStatus) {
        super.onWZError(goCoderStatus);
        runOnUiThread(() -> {
            mStatusView.setStatus(goCoderStatus);
            syncUIControlState();
        });
    }

    /**
     * Fills the finalizing progress bar over FINALIZING_VIDEO_DELAY while the stream sends what it
     * holds, then ends the broadcast, marks it over and queues its end for the server.
     */
    protected void setBroadcastIsOverWithDelay(final String broadcastId, final String eventId) {
        SnappLog.INSTANCE.log(TAG + "-> setBroadcastIsOverWithDelay-> broadcastId: " + broadcastId);
        forceHideChatFragment();
        rlFinalizingVideo.setVisibility(View.VISIBLE);
        isDeterminateProgressOnDisplay = true;
        progressBarFinalizingVideo.setProgress(0);
        // Animates the bar's progress property from 0 to its max over FINALIZING_VIDEO_DELAY. With
        // a max of 100, the bar shows 50 at 1.5 s, the midpoint of the default symmetric ease.
        ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progressBarFinalizingVideo, "progress", 0, progressBarFinalizingVideo.getMax());
        progressAnimator.setDuration(FINALIZING_VIDEO_DELAY);
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The broadcast is ended first, and then it is marked over in Firebase.
                endBroadcast();
                FirebaseUtil firebaseUtil = FirebaseUtil.getInstance(CameraActivityBase.this);
                firebaseUtil.setBroadcastIsOver(broadcastId, eventId, true);
                // setBroadcastIsOver runs even with null ids, but the server job is queued only
                // when both ids are known.
                if (broadcastId != null && eventId != null) {
                    // Milliseconds from the first streaming sync to the end of the animation, so
                    // the finalizing delay is included. For example, streaming seen at 10000 and
                    // the animation ending at 73000 gives 63000.
                    long duration = broadcastStartTime > 0 ? SystemClock.elapsedRealtime() - broadcastStartTime : 0;
                    firebaseUtil.queueBroadcastHandlerService(eventId, broadcastId, duration);
                }
                hideFinalizingVideoDialog();
            }
        });
        progressAnimator.start();
    }

    /**
     * May be called off the main thread.
     */
    protected void hideFinalizingVideoDialog() {
        // Views and the flag change on the main thread wherever the caller runs.
        runOnUiThread(() -> {
            rlFinalizingVideo.setVisibility(View.GONE);
            isDeterminateProgressOnDisplay = false;
        });
    }
}
