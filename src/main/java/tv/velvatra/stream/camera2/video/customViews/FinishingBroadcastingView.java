/*
 * Shows a layout whose progress bar fills over a fixed time and then tells the caller through
 * Callback. The constructor inflates the binding and attaches it to this view. startProgressBar
 * resets the bar to zero and animates it up to its max with an ObjectAnimator, logging at the
 * start and at the end.
 */
package tv.velvatra.stream.camera2.video.customViews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import tv.velvatra.stream.camera2.video.databinding.LayoutFinishingBroadcastingViewBinding;
import tv.velvatra.stream.firebase.utils.SnappLog;

/**
 * The "finishing the broadcast" screen: a progress bar that fills up, after which the caller stops
 * the recording.
 */
public class FinishingBroadcastingView extends FrameLayout {

    private static final long PROGRESS_DURATION_MILLIS = 3000;
    private final LayoutFinishingBroadcastingViewBinding binding;

    public interface Callback {
        void onProgressBarEnded();
    }

    public FinishingBroadcastingView(Context context) {
        this(context, null);
    }

    public FinishingBroadcastingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = LayoutFinishingBroadcastingViewBinding.inflate(LayoutInflater.from(context), this, true);
    }

    /**
     * Fills the bar from empty to full in PROGRESS_DURATION_MILLIS, then calls back once.
     */
    public void startProgressBar(Callback callback) {
        SnappLog.INSTANCE.log("FinishingBroadcastingView-> startProgressBar");
        ProgressBar progressBar = binding.finalizingVideoProgress;
        progressBar.setProgress(0);
        // The animator drives the ProgressBar's setProgress through the "progress" property, from
        // 0 to the max read at this point. With a max of 100 over 3000 ms that is 100 steps, about
        // 30 ms each on average.
        ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, progressBar.getMax());
        progressAnimator.setDuration(PROGRESS_DURATION_MILLIS);
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                SnappLog.INSTANCE.log("FinishingBroadcastingView-> onProgressBarEnded");
                callback.onProgressBarEnded();
            }
        });
        progressAnimator.start();
    }
}
