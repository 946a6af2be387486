package tv.velvatra.lib.customViews;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.wowza.gocoder.sdk.api.devices.WZCamera;
import com.wowza.gocoder.sdk.api.devices.WZCameraView;

import tv.velvatra.stream.firebase.utils.SnappLog;

/**
 * Focuses the camera on the point of a single tap.
 */
public class AutoFocusListener extends GestureDetector.SimpleOnGestureListener {

    private final WZCameraView mCameraView;

    public AutoFocusListener(Context context, WZCameraView cameraView) {
        mCameraView = cameraView;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        WZCamera camera = mCameraView.getCamera();
        if (camera == null || mCameraView.getWidth() == 0 || mCameraView.getHeight() == 0) return false;
        // The camera's focus area runs from -1000 to 1000 on both axes across the view.
        int x = (int) (event.getX() * 2000 / mCameraView.getWidth()) - 1000;
        int y = (int) (event.getY() * 2000 / mCameraView.getHeight()) - 1000;
        SnappLog.INSTANCE.log("AutoFocusListener-> onSingleTapUp-> focus at " + x + ", " + y);
        camera.setFocusPoint(x, y);
        return true;
    }
}
