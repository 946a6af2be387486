/*
 * Supplies an Android Context on demand to code that needs one.
 */
package tv.velvatra.stream.camera2.video.ffmpeg.interfaces;

import android.content.Context;

public interface FFbinaryContextProvider {
    Context provide();
}
