package tv.velvatra.stream.camera2.video.cameraView

import android.content.Context
import android.view.View

/**
 * A transparent layer that CameraView lays over the preview, aligned to its preview view. It draws
 * nothing and takes no touches, so taps and pinches reach the preview below it.
 */
class CameraViewOverlay(context: Context) : View(context)
