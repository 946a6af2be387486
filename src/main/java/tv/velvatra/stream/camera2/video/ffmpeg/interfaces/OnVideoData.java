/*
 * Callback that receives a byte array of video data once it is ready.
 */
package tv.velvatra.stream.camera2.video.ffmpeg.interfaces;

public interface OnVideoData {
    void OnVideoDataReady(byte[] data);
}
