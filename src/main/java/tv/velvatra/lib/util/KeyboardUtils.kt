package tv.velvatra.lib.util

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

import tv.velvatra.stream.firebase.utils.SnappLog

/**
 * Tells screens when the soft keyboard opens or closes, from the height the window loses to it.
 */
object KeyboardUtils {

    private const val MIN_KEYBOARD_HEIGHT_DP = 100

    private val listeners = ArrayList<Pair<View, ViewTreeObserver.OnGlobalLayoutListener>>()

    /**
     * The listener hears the keyboard's visibility on the first layout and then on each change.
     */
    fun addKeyboardToggleListener(activity: Activity, listener: (Boolean) -> Unit) {
        val rootView: View = activity.findViewById(android.R.id.content)
        var wasVisible: Boolean? = null
        val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val r = Rect()
            rootView.getWindowVisibleDisplayFrame(r)
            val heightDiff = rootView.rootView.height - (r.bottom - r.top)
            val isVisible = heightDiff > MIN_KEYBOARD_HEIGHT_DP * rootView.resources.displayMetrics.density
            if (isVisible != wasVisible) {
                wasVisible = isVisible
                SnappLog.log("KeyboardUtils-> onGlobalLayout-> isVisible: $isVisible")
                listener(isVisible)
            }
        }
        rootView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        listeners.add(rootView to layoutListener)
    }

    fun removeAllKeyboardToggleListeners() {
        listeners.forEach { (view, layoutListener) -> view.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener) }
        listeners.clear()
    }
}
