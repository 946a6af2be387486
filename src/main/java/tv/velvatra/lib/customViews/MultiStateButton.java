package tv.velvatra.lib.customViews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The stream module's on/off button, under the name the SDK's layouts use.
 */
public class MultiStateButton extends tv.velvatra.stream.camera2.video.customViews.MultiStateButton {

    public MultiStateButton(Context context) {
        super(context);
    }

    public MultiStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
