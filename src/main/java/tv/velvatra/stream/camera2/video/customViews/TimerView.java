/*
 * Shows the time since start as hh:mm:ss text that updates on a fixed schedule. startTimer creates
 * a single-thread scheduler, and each tick posts the elapsed-time formatting to the main looper.
 * stopTimer shuts the scheduler down, hides the view and resets the text. The scheduler field is
 * also the running flag, and all three public entry points lock on the view. Leaving the window
 * stops the timer.
 */
package tv.velvatra.stream.camera2.video.customViews;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import tv.velvatra.stream.firebase.utils.SnappLog;

public class TimerView extends AppCompatTextView {

    public static final long DEFAULT_REFRESH_INTERVAL = 1000;
    /**
     * Wall-clock start in milliseconds; each tick subtracts it from the current time.
     */
    private long mTimerStart = 0;
    private ScheduledExecutorService mTimerThread = null;

    public TimerView(Context context) {
        super(context);
    }

    public TimerView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public void startTimer(){
        startTimer(DEFAULT_REFRESH_INTERVAL);
    }

    public synchronized void startTimer(long refreshInterval){
        // A second start while running is ignored, so the first start time is kept.
        if(mTimerThread != null) return;

        setText("00:00:00");
        mTimerStart = System.currentTimeMillis();

        mTimerThread = Executors.newSingleThreadScheduledExecutor();
        // The first tick comes one interval after start, so "00:00:00" stays shown until then.
        mTimerThread.scheduleWithFixedDelay(() -> {

            // Ticks run on the scheduler's own thread, so the text update is posted to the main
            // looper.
            new Handler(Looper.getMainLooper()).post(() -> {
                long elapsedTime = System.currentTimeMillis() - mTimerStart;
                // Example: 3,725,000 ms gives totalSeconds = 3725, shown as 01:02:05. Hours do not wrap at
                // 24, so 100 hours shows as "100".
                int totalSeconds = (int) (elapsedTime / 1000);
                long hours = totalSeconds / 3600;
                long minutes = (totalSeconds / 60) % 60;
                long seconds = totalSeconds % 60;

                setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
            });
        }, refreshInterval, refreshInterval, TimeUnit.MILLISECONDS);
        setVisibility(VISIBLE);
    }

    public synchronized void stopTimer(){
        if(mTimerThread == null) return;

        mTimerThread.shutdown();
        // Clearing the field makes isRunning false and lets a later startTimer begin with a fresh
        // start time.
        mTimerThread = null;
        setVisibility(INVISIBLE);
        setText("00:00:00");
    }

    public synchronized boolean isRunning(){
        return mTimerThread != null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SnappLog.INSTANCE.log("TimerView-> onDetachedFromWindow");
        // Stops the scheduler here so its thread does not keep ticking for a view that is gone.
        stopTimer();
    }

}
