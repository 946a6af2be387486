/*
 * Clips the image to a rectangle with fixed 8 dp corners, sized from the view's bounds whenever
 * the outline is asked for.
 */
package tv.velvatra.lib.chatKit.utils;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image with rounded corners, for image bubbles.
 */
public class RoundedImageView extends AppCompatImageView {

    private static final int CORNER_RADIUS_DP = 8;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converted once to pixels: at density 2 the radius is 16 px.
        final float radius = CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without clipping the outline would only shape the shadow; this rounds the drawn image
        // itself.
        setClipToOutline(true);
    }
}
