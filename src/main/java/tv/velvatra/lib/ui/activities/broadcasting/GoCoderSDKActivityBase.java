package tv.velvatra.lib.ui.activities.broadcasting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;

import com.wowza.gocoder.sdk.api.WowzaGoCoder;
import com.wowza.gocoder.sdk.api.broadcast.WZBroadcast;
import com.wowza.gocoder.sdk.api.broadcast.WZBroadcastConfig;
import com.wowza.gocoder.sdk.api.errors.WZStreamingError;
import com.wowza.gocoder.sdk.api.logging.WZLog;
import com.wowza.gocoder.sdk.api.status.WZStatus;
import com.wowza.gocoder.sdk.api.status.WZStatusCallback;

import tv.velvatra.lib.R;
import tv.velvatra.lib.config.ConfigPrefs;
import tv.velvatra.lib.ui.activities.BaseActivity;

/**
 * Subclasses must also be CameraActivityBase and WowzaCameraActivity, because onCreate casts this
 * to both. As a WZStatusCallback, it receives status for asynchronous start and end through
 * onWZStatus and onWZError.
 */
public abstract class GoCoderSDKActivityBase extends BaseActivity implements WZStatusCallback {
    private final static String TAG = GoCoderSDKActivityBase.class.getSimpleName();

    private static final String SDK_LICENSE_KEY = "YOUR_GOCODER_SDK_LICENSE_KEY";

    protected static final int PERMISSIONS_REQUEST_CODE = 1;

    protected String[] mRequiredPermissions = new String[]{};

    // The top level GoCoder SDK interface
    protected static WowzaGoCoder sGoCoderSDK = null;

    // Properties for the broadcaster
    protected boolean isCameraPreviewOn = true;
    protected boolean mPermissionsGranted = false;               // track if all permissions are granted
    protected WZBroadcast mWZBroadcast = null;             // The broadcaster
    protected WZBroadcastConfig mWZBroadcastConfig = null;             // The broadcast configuration (plus state)
    /**
     * Static, so it is shared by every instance. True means no synchronous end is pending. The
     * callbacks write it under sBroadcastLock.
     */
    protected static boolean sBroadcastEnded = true;
    protected static final Object sBroadcastLock = new Object();

    private CameraActivityBase mCameraActivityBase = null;  // this is the Base Activity host
    protected WowzaCameraActivity mWowzaCameraActivity = null;  // this is the Activity host

    protected static boolean sFullScreenActivity = true;

    // Ends the broadcast without waiting for it to finish
    protected synchronized void endBroadcast() {
        endBroadcast(false);
    }

    /**
     * Both steps are posted to the UI thread because endBroadcast may run on any thread.
     */
    private void refreshState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // allow the screen to autodim after the broadcast stops
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCameraActivityBase.syncUIControlState();
            }
        });
    }

    // Display a non-blocking error dialog
    protected void displayErrorDialog(String message) {
        WZLog.error(TAG, message);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.NoTitleDialog));
        alertDialogBuilder.setMessage(message).setTitle(R.string.velvatra_dialog_title_error);
        alertDialogBuilder.setPositiveButton(R.string.velvatra_dialog_button_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    // Ends the broadcast
    protected synchronized void endBroadcast(boolean synchronous) {
        // Dereferences mWZBroadcast, so this needs onCreate to have initialized the SDK. If the
        // broadcast is already idle, it only logs.
        if (!mWZBroadcast.getStatus().isIdle()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCameraActivityBase.mImgExit.setVisibility(View.VISIBLE);
                    mWowzaCameraActivity.cameraViewRoot.setEnabled(true);
                }
            });
            if (synchronous) {
                // Cleared before the end request, so the wait loop below blocks until one of the
                // two callbacks sets it back to true.
                sBroadcastEnded = false;
                mWZBroadcast.endBroadcast(new WZStatusCallback() {
                        @Override
                        public void onWZError(WZStatus goCoderStatus) {
                            WZLog.error(TAG, goCoderStatus.getLastError());
                            // Both error and status release the waiting thread, so a failed end
                            // does not leave the caller blocked.
                            synchronized (sBroadcastLock) {
                                sBroadcastEnded = true;
                                sBroadcastLock.notifyAll();
                            }
                        }

                        @Override
                        public void onWZStatus(WZStatus goCoderStatus) {
                            synchronized (sBroadcastLock) {
                                sBroadcastEnded = true;
                                sBroadcastLock.notifyAll();
                            }
                        }
                    });

                // wait() requires holding the lock's monitor
                synchronized (sBroadcastLock) {
                    // Looping guards against spurious wakeups. An interrupt is only logged and the
                    // wait resumes, so this returns only after a callback has fired.
                    while (!sBroadcastEnded) {
                        try {
                            sBroadcastLock.wait();
                        } catch (InterruptedException e) {
                            Log.d(TAG, e.toString());
                        }
                    }
                }
                // Only the synchronous path calls refreshState. The asynchronous path relies on
                // onWZStatus reporting idle to clear the keep-screen-on flag.
                refreshState();
            } else {
                mWZBroadcast.endBroadcast(this);
            }
        } else
            WZLog.error(TAG, "endBroadcast() called without an active broadcast");
    }

    public WZBroadcast getBroadcast() {
        return mWZBroadcast;
    }

    public WZBroadcastConfig getBroadcastConfig() {
        return mWZBroadcastConfig;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //initialize the global activity references
        mCameraActivityBase = (CameraActivityBase) this;
        mWowzaCameraActivity = (WowzaCameraActivity) this;

        // Initialize the GoCoder SDK
        if (sGoCoderSDK == null) {
            // Enable detailed logging from the GoCoder SDK
            WZLog.LOGGING_ENABLED = true;

            // Initialize the GoCoder SDK
            sGoCoderSDK = WowzaGoCoder.init(this, SDK_LICENSE_KEY);

            // If init fails, mWZBroadcast and mWZBroadcastConfig stay null. onResume and onStop
            // check for that.
            if (sGoCoderSDK == null) {
                // If initialization failed, retrieve the last error and log it
                WZLog.error(TAG, WowzaGoCoder.getLastError());
            }
        }

        if (sGoCoderSDK != null) {
            // Create the broadcaster
            mWZBroadcast = new WZBroadcast();
            // Create a configuration instance for the broadcaster
            mWZBroadcastConfig = new WZBroadcastConfig(sGoCoderSDK.getConfig());
            mWZBroadcastConfig.setLogLevel(2);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // The onResume method is called whenever the Activity becomes visible.
    @Override
    protected void onResume() {
        super.onResume();
        if (mWZBroadcast != null) {
            // Get the permissions needed to use the GoCoder SDK
            mPermissionsGranted = true;
            // An empty mRequiredPermissions array counts as granted without asking.
            if (mRequiredPermissions.length > 0 && !WowzaGoCoder.hasPermissions(this, mRequiredPermissions))
                mPermissionsGranted = false;

            // Request any permissions that are needed
            if (!mPermissionsGranted)
                ActivityCompat.requestPermissions(this, mRequiredPermissions, PERMISSIONS_REQUEST_CODE);

            // Preferences are applied only once permissions are granted. Otherwise they are
            // applied on a later onResume, after the permission dialog has closed.
            if (mPermissionsGranted)
                ConfigPrefs.updateConfigFromPrefs(PreferenceManager.getDefaultSharedPreferences(this), mWZBroadcastConfig);
        }
    }

    // The onStop method is called when the Activity is being hidden.
    @Override
    protected void onStop() {
        // Ends synchronously, so onStop blocks until the SDK reports the broadcast has ended.
        if (mWZBroadcast != null && mWZBroadcast.getStatus().isRunning()) {
            // Stop the broadcast that is currently running
            endBroadcast(true);
        }

        super.onStop();
    }

    // WZStatusCallback implementation, used as callback mechanism by most
    // GoCoder SDK classes

    // Called if the GoCoder SDK encounters an error
    @Override
    public void onWZError(final WZStatus goCoderStatus) {
        // If an error is reported by the GoCoder SDK, log the error details
        Handler handler = new Handler(Looper.getMainLooper());
        // SDK callbacks may arrive off the main thread. Work is posted to the main looper so
        // window and UI calls are made there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                WZLog.error(TAG, goCoderStatus.getLastError());
            }
        });
    }

    // Called to report changes in the broadcast status
    @Override
    public void onWZStatus(final WZStatus goCoderStatus) {
        // A successful status transition has been reported by the GoCoder SDK
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, goCoderStatus.toString());
                // Ready keeps the screen on and stores the host settings. Idle lets the screen dim
                // again. Other states are only logged.
                if (goCoderStatus.isReady()) {
                    // prevent the screen from autodimming once the broadcast starts
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    // Store the autocomplete host settings
                    ConfigPrefs.storeAutoCompleteHostConfig(PreferenceManager.getDefaultSharedPreferences(GoCoderSDKActivityBase.this), mWZBroadcastConfig);
                } else if (goCoderStatus.isIdle()) {
                    // allow the screen to autodim after the broadcasts stops
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                WZLog.debug(TAG, goCoderStatus.toString());
            }
        });
    }

    //Overrides the event for when the window is focused to force immersive mode to hide the Navigation Bar
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive flags are reapplied each time the window regains focus, and only when
        // sFullScreenActivity is set.
        if (sFullScreenActivity && hasFocus) {
            View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
            if (contentView != null) {
                contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                );
            }
        }
    }

    // Begins the broadcast

    protected synchronized WZStreamingError startBroadcast() {
        WZStreamingError configValidationError = null;
        // Returns null both when the start was requested and when the broadcast was not idle (that
        // case is only logged). A non-null value is a validation error, and nothing is started.
        if (mWZBroadcast.getStatus().isIdle()) {
            WZLog.info(TAG, "=============== Broadcast Configuration ===============\n" + mWZBroadcastConfig.toString() + "\n=======================================================");

            configValidationError = mWZBroadcastConfig.validateForBroadcast();
            if (configValidationError == null) {
                // Asynchronous. Progress and failure arrive through onWZStatus and onWZError on
                // this activity.
                mWZBroadcast.startBroadcast(mWZBroadcastConfig, this);
            }
        } else
            WZLog.error(TAG, "startBroadcast() called while another broadcast is active");
        return configValidationError;
    }
}
