package tv.velvatra.stream.camera2.video.customViews;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import tv.velvatra.stream.camera2.video.databinding.LayoutRotatePhoneViewBinding;

/**
 * Asks the user to turn the phone: its image turns from upright to landscape, over and over, for
 * as long as the view is on screen, above a message.
 */
public class RotatePhoneAnimationView extends LoopingAnimationView {

    private final LayoutRotatePhoneViewBinding binding;

    public RotatePhoneAnimationView(Context context) {
        this(context, null);
    }

    public RotatePhoneAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = LayoutRotatePhoneViewBinding.inflate(LayoutInflater.from(context), this, true);
        loop(ObjectAnimator.ofFloat(binding.imgAnimation, View.ROTATION, 0f, -90f), 1200, ValueAnimator.RESTART);
    }

    public void setMessage(String message) {
        binding.tvAnimation.setText(message);
    }
}
