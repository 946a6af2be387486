/*
 * Provides a full-screen, semi-transparent loading overlay with immersive system UI that the user
 * cannot cancel. The init block sets up the window once. show() then displays the overlay only
 * while the Activity context is not finishing, and it schedules a Runnable that dismisses the
 * overlay after EXIT_TIME. dismiss() removes that pending Runnable. unCancelable() displays the
 * overlay with no timer, so it stays until dismiss is called.
 */
package tv.velvatra.lib.ui.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.core.content.ContextCompat

import tv.velvatra.lib.R

class LoadingDialogLottie(private val ctx: Context?) :
    Dialog(ctx!!, android.R.style.Theme_Black_NoTitleBar_Fullscreen), View.OnClickListener {
    /**
     * Stays null until the first show(). A new Handler is created on each show.
     */
    private var handler: Handler? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (window != null) {
            val color = ContextCompat.getColor(ctx!!, R.color.velvatra_design_black_with_50_alpha)
            window!!.setBackgroundDrawable(ColorDrawable(color))
            // Dimming is cleared because the half-transparent background colour already shades the
            // screen.
            window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
        }
        setContentView(R.layout.dialog_loading_lottie)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // The overlay window does not take input focus. ALT_FOCUSABLE_IM is added alongside this,
        // and KEEP_SCREEN_ON stops the screen from sleeping while loading.
        window!!.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        window!!.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window!!.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    override fun onClick(v: View) {}
    override fun dismiss() {
        super.dismiss()
        // Removes the pending auto-dismiss so that a later timer cannot fire on a dialog that is
        // already closed.
        if (handler != null) handler!!.removeCallbacks(runnable)
    }

    override fun show() {
        // ctx must be an Activity because of this cast. The dialog is not shown for a finishing
        // Activity.
        if (ctx != null && !(ctx as Activity).isFinishing) {
            super.show()
            // Handler() binds to the looper of the calling thread, so show() must run on a thread
            // with a looper.
            handler = Handler()
            // Dismiss automatically after EXIT_TIME
            handler!!.postDelayed(runnable, EXIT_TIME)
        }
    }

    /**
     * Calls the base show() directly, so no auto-dismiss timer is scheduled.
     */
    fun unCancelable() {
        super.show()
    }

    /**
     * Declared after the init block but used only by show and dismiss, which run after
     * construction has finished.
     */
    private val runnable = Runnable { dismiss() }

    companion object {
        /**
         * Milliseconds, so the overlay closes itself 15 seconds after show().
         */
        private const val EXIT_TIME: Long = 15000
    }
}
