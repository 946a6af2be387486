/*
 * A Runnable unit of work that can also be told to cancel.
 */
package tv.velvatra.stream.camera2.video.ffmpeg.interfaces;

public interface FFbinaryObserver extends Runnable {
    void cancel();
}
