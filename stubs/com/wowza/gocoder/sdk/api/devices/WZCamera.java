/*
 * Stand-in for the Wowza GoCoder SDK's WZCamera (com.wowza.gocoder.sdk.api.devices), which no registry
 * serves. A device: this plain stand-in drives one android.hardware.Camera (opened by WZCameraView's
 * preview) for its capabilities, focus and torch.
 */
package com.wowza.gocoder.sdk.api.devices;

import android.graphics.Rect;
import android.hardware.Camera;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("deprecation")
public class WZCamera {
    public static final int CAPABILITY_TORCH = 1;
    public static final int CAPABILITY_FOCUS_AUTO = 2;
    public static final int CAPABILITY_FOCUS_CONTINUOUS = 3;

    public static final int FOCUS_MODE_AUTO = 2;
    public static final int FOCUS_MODE_CONTINUOUS = 3;

    private final int mCameraId;
    private Camera mPlatformDevice = null;

    WZCamera(int cameraId) {
        mCameraId = cameraId;
    }

    int getCameraId() {
        return mCameraId;
    }

    void setPlatformDevice(Camera camera) {
        mPlatformDevice = camera;
    }

    /** The open camera, or null while there is no preview. */
    public Camera getPlatformDevice() {
        return mPlatformDevice;
    }

    public boolean hasCapability(int capability) {
        if (mPlatformDevice == null) return false;
        Camera.Parameters params = mPlatformDevice.getParameters();
        switch (capability) {
            case CAPABILITY_TORCH:
                return contains(params.getSupportedFlashModes(), Camera.Parameters.FLASH_MODE_TORCH);
            case CAPABILITY_FOCUS_AUTO:
                return contains(params.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_AUTO);
            case CAPABILITY_FOCUS_CONTINUOUS:
                return contains(params.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            default:
                return false;
        }
    }

    public int getFocusMode() {
        if (mPlatformDevice == null) return 0;
        String mode = mPlatformDevice.getParameters().getFocusMode();
        if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO.equals(mode)) return FOCUS_MODE_CONTINUOUS;
        return Camera.Parameters.FOCUS_MODE_AUTO.equals(mode) ? FOCUS_MODE_AUTO : 0;
    }

    public void setFocusMode(int focusMode) {
        if (mPlatformDevice == null) return;
        Camera.Parameters params = mPlatformDevice.getParameters();
        params.setFocusMode(focusMode == FOCUS_MODE_CONTINUOUS
                ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO : Camera.Parameters.FOCUS_MODE_AUTO);
        mPlatformDevice.setParameters(params);
    }

    /**
     * Focuses once on the point (x, y), each from -1000 to 1000 across the camera's view.
     */
    public void setFocusPoint(int x, int y) {
        if (!hasCapability(CAPABILITY_FOCUS_AUTO)) return;
        Camera.Parameters params = mPlatformDevice.getParameters();
        int left = Math.max(-1000, Math.min(900, x - 50));
        int top = Math.max(-1000, Math.min(900, y - 50));
        if (params.getMaxNumFocusAreas() > 0)
            params.setFocusAreas(Collections.singletonList(new Camera.Area(new Rect(left, top, left + 100, top + 100), 1000)));
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        mPlatformDevice.setParameters(params);
        mPlatformDevice.autoFocus(null);
    }

    public boolean isTorchOn() {
        return mPlatformDevice != null
                && Camera.Parameters.FLASH_MODE_TORCH.equals(mPlatformDevice.getParameters().getFlashMode());
    }

    public void setTorchOn(boolean torchOn) {
        if (!hasCapability(CAPABILITY_TORCH)) return;
        Camera.Parameters params = mPlatformDevice.getParameters();
        params.setFlashMode(torchOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        mPlatformDevice.setParameters(params);
    }

    private static boolean contains(List<String> modes, String mode) {
        return modes != null && modes.contains(mode);
    }
}
