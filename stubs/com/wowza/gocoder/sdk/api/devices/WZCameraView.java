/*
 * Stand-in for the Wowza GoCoder SDK's WZCameraView (com.wowza.gocoder.sdk.api.devices), which no
 * registry serves. A device view: this plain stand-in is a SurfaceView that previews the device's
 * cameras through android.hardware.Camera, switches between them and keeps the paused flag of the
 * video feed.
 */
package com.wowza.gocoder.sdk.api.devices;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.io.IOException;

@SuppressWarnings("deprecation")
public class WZCameraView extends SurfaceView {
    private WZCamera mCamera = null;
    private boolean mPreviewing = false;
    private boolean mVideoPaused = false;

    public WZCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The current camera, or null on a device without one. */
    public WZCamera getCamera() {
        if (mCamera == null && Camera.getNumberOfCameras() > 0) mCamera = new WZCamera(0);
        return mCamera;
    }

    /** Moves to the next camera (the preview follows) and returns it, or null with fewer than two. */
    public WZCamera switchCamera() {
        int count = Camera.getNumberOfCameras();
        if (count < 2) return null;
        boolean wasPreviewing = mPreviewing;
        stopPreview();
        mCamera = new WZCamera((getCamera().getCameraId() + 1) % count);
        if (wasPreviewing) startPreview();
        return mCamera;
    }

    public void startPreview() {
        WZCamera camera = getCamera();
        if (camera == null || mPreviewing) return;
        Camera device = Camera.open(camera.getCameraId());
        try {
            device.setPreviewDisplay(getHolder());
        } catch (IOException e) {
            device.release();
            return;
        }
        device.startPreview();
        camera.setPlatformDevice(device);
        mPreviewing = true;
    }

    public void stopPreview() {
        if (!mPreviewing) return;
        Camera device = mCamera.getPlatformDevice();
        device.stopPreview();
        device.release();
        mCamera.setPlatformDevice(null);
        mPreviewing = false;
    }

    public boolean isPreviewing() {
        return mPreviewing;
    }

    public boolean getVideoPaused() {
        return mVideoPaused;
    }

    public void setVideoPaused(boolean videoPaused) {
        mVideoPaused = videoPaused;
    }
}
