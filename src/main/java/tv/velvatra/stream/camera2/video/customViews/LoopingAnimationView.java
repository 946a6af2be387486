package tv.velvatra.stream.camera2.video.customViews;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A view whose image animates over and over for as long as the view is visible in a window, so a
 * hidden view costs nothing.
 */
abstract class LoopingAnimationView extends FrameLayout {

    private ObjectAnimator animator;

    LoopingAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the animation (from the subclass's constructor), repeated in the given mode. */
    void loop(ObjectAnimator animator, long durationMillis, int repeatMode) {
        animator.setDuration(durationMillis);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(repeatMode);
        this.animator = animator;
        updateAnimation();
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
        if (animator != null) animator.cancel();
    }

    private void updateAnimation() {
        // setVisibility may come from the View constructor, before the animator exists
        if (animator == null) return;
        if (isAttachedToWindow() && getVisibility() == VISIBLE) {
            if (!animator.isStarted()) animator.start();
        } else {
            animator.cancel();
        }
    }
}
