package tv.velvatra.stream.camera2.video.customViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An on/off image button. The state shows through the activated state, so its drawable is a
 * selector on state_activated. A click does not toggle it: the screen's handler calls toggleState.
 */
public class MultiStateButton extends AppCompatImageView {

    private boolean mState = false;

    public MultiStateButton(Context context) {
        super(context);
    }

    public MultiStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getState() {
        return mState;
    }

    public void setState(boolean state) {
        mState = state;
        setActivated(state);
    }

    /**
     * Flips the state and returns the new one.
     */
    public boolean toggleState() {
        setState(!mState);
        return mState;
    }

    public boolean isOn() {
        return mState;
    }
}
