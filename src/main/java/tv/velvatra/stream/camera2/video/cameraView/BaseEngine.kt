/*
 * Holds the recording settings shared by the camera engines (a 1280x720 size, the broadcast frame
 * rate and an optional bitrate) and builds one HLS recorder from them on first use. The bitrate a
 * subclass holds when it first touches hlsRecorder is the one the recorder is built with.
 */
package tv.velvatra.stream.camera2.video.cameraView

import android.app.Activity
import tv.velvatra.stream.camera2.video.cameraUtils.HlsMediaRecorder
import tv.velvatra.stream.camera2.video.cameraView.surfaceViews.VelvatraSurfaceView
import tv.velvatra.stream.camera2.video.pojos.BroadcastModel
import tv.velvatra.stream.camera2.video.services.UploadSpeedTestService
import tv.velvatra.stream.camera2.video.utils.Utils
import tv.velvatra.stream.firebase.utils.SnappLog

abstract class BaseEngine (
    private val activity: Activity,
    private val broadcastModel: BroadcastModel,
    private val cameraView: CameraView
    ): VelvatraCamera {

    protected val recordingWidth = 1280
    protected val recordingHeight = 720
    protected val fps = Utils.BROADCASTING_FRAME_PER_SECONDS
    /**
     * -1 means no bitrate has been set yet, and any value of 0 or below makes
     * getVideoBitrateForBroadcasting return the default instead.
     */
    protected var videoBitrate = -1
    protected var velvatraSurfaceView: VelvatraSurfaceView = cameraView.getVelvatraSurfaceView()

    // Falls back to a default bitrate until a positive one has been set
    private fun getVideoBitrateForBroadcasting(): Int {
        return if (videoBitrate > 0) videoBitrate else UploadSpeedTestService.DEFAULT_VIDEO_BITRATE
    }

    /**
     * Built once, on first access, from the bitrate at that moment. A later change to videoBitrate
     * does not reach an existing recorder unless it is passed on, as
     * Camera1Engine.updateVideoBitrate does.
     */
    internal val hlsRecorder: HlsMediaRecorder by lazy {
        SnappLog.log("BaseEngine-> RECORDING AT: ${getVideoBitrateForBroadcasting()} BITRATE")
        HlsMediaRecorder(activity.applicationContext, recordingWidth, recordingHeight, fps, getVideoBitrateForBroadcasting(), broadcastModel)
    }
}
