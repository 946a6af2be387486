package tv.velvatra.stream.camera2.video.customViews;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import tv.velvatra.stream.camera2.video.databinding.LayoutRotatePhoneViewBinding;

/**
 * Asks the user to turn the phone: its image turns from upright to landscape, over and over, for
 * as long as the view is on screen, above a message.
 */
public class RotatePhoneAnimationView extends FrameLayout {

    private final LayoutRotatePhoneViewBinding binding;
    private final ObjectAnimator rotateAnimator;

    public RotatePhoneAnimationView(Context context) {
        this(context, null);
    }

    public RotatePhoneAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = LayoutRotatePhoneViewBinding.inflate(LayoutInflater.from(context), this, true);
        rotateAnimator = ObjectAnimator.ofFloat(binding.imgAnimation, View.ROTATION, 0f, -90f);
        rotateAnimator.setDuration(1200);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
    }

    public void setMessage(String message) {
        binding.tvAnimation.setText(message);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        updateAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        rotateAnimator.cancel();
    }

    /**
     * Runs the turn only while the view is visible in a window, so a hidden view costs nothing.
     */
    private void updateAnimation() {
        // setVisibility may come from the View constructor, before the animator exists
        if (rotateAnimator == null) return;
        if (isAttachedToWindow() && getVisibility() == VISIBLE) {
            if (!rotateAnimator.isStarted()) rotateAnimator.start();
        } else {
            rotateAnimator.cancel();
        }
    }
}
