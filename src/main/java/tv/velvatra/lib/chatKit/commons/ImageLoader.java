package tv.velvatra.lib.chatKit.commons;

import android.widget.ImageView;

import androidx.annotation.Nullable;

/**
 * Loads an image from its url into a view of the chat; the app decides how.
 */
public interface ImageLoader {
    void loadImage(ImageView imageView, @Nullable String url, @Nullable Object payload);
}
