package tv.velvatra.stream.camera2.video.customViews;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import tv.velvatra.stream.camera2.video.databinding.LayoutInternetSpeedViewBinding;

/**
 * Shown while the upload speed is tested: its image pulses for as long as the view is on screen.
 */
public class InternetSpeedView extends FrameLayout {

    private final ObjectAnimator pulseAnimator;

    public InternetSpeedView(Context context) {
        this(context, null);
    }

    public InternetSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInternetSpeedViewBinding binding = LayoutInternetSpeedViewBinding.inflate(LayoutInflater.from(context), this, true);
        pulseAnimator = ObjectAnimator.ofFloat(binding.imgAnimation, View.ALPHA, 1f, 0.3f);
        pulseAnimator.setDuration(700);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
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
        pulseAnimator.cancel();
    }

    /**
     * Runs the pulse only while the view is visible in a window, so a hidden view costs nothing.
     */
    private void updateAnimation() {
        // setVisibility may come from the View constructor, before the animator exists
        if (pulseAnimator == null) return;
        if (isAttachedToWindow() && getVisibility() == VISIBLE) {
            if (!pulseAnimator.isStarted()) pulseAnimator.start();
        } else {
            pulseAnimator.cancel();
        }
    }
}
