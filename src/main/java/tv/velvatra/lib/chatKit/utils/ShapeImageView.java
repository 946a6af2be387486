/*
 * Clips the image to an oval that fills the view's current bounds.
 */
package tv.velvatra.lib.chatKit.utils;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image clipped to an oval: a round avatar in a square view.
 */
public class ShapeImageView extends AppCompatImageView {

    public ShapeImageView(Context context) {
        this(context, null);
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Spans the full bounds, so the result is a circle only when width equals height;
                // a wider view gives an ellipse.
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        // Without this the outline would only shape the shadow, not the drawn image.
        setClipToOutline(true);
    }
}
