package tv.velvatra.stream.camera2.video.customViews;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import tv.velvatra.stream.camera2.video.databinding.LayoutInternetSpeedViewBinding;

/**
 * Shown while the upload speed is tested: its image pulses for as long as the view is on screen.
 */
public class InternetSpeedView extends LoopingAnimationView {

    public InternetSpeedView(Context context) {
        this(context, null);
    }

    public InternetSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInternetSpeedViewBinding binding = LayoutInternetSpeedViewBinding.inflate(LayoutInflater.from(context), this, true);
        loop(ObjectAnimator.ofFloat(binding.imgAnimation, View.ALPHA, 1f, 0.3f), 700, ValueAnimator.REVERSE);
    }
}
