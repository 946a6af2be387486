package tv.velvatra.lib.customViews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The stream module's broadcast timer, under the name the SDK's layouts use.
 */
public class TimerView extends tv.velvatra.stream.camera2.video.customViews.TimerView {

    public TimerView(Context context) {
        super(context);
    }

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
