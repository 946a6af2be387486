/*
 * A full-screen, transparent splash dialog that closes itself according to two time limits.
 * afterInit records the start time and starts a hard timeout that dismisses the dialog after
 * SPLASH_TIME_LIMIT. doAfterAllDataReceived closes it at once if SPLASH_MIN_DELAY has already
 * passed, or schedules the close for the remaining time. Both timers run on main-thread scopes,
 * and onDismiss cancels them both.
 */
package tv.velvatra.lib.ui.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import tv.velvatra.lib.databinding.DialogSplashBinding

class SplashLoadingDialogFragment() : BaseDialogFragment<DialogSplashBinding>() {

    private var callback: Callback? = null
    /**
     * Wall-clock milliseconds captured in afterInit; calcTotalSplashTime measures elapsed time
     * from it, so it must be set before any timing check runs.
     */
    private var splashStartTime = 0L
    /**
     * Both scopes use Dispatchers.Main, so their delayed dismiss calls run on the UI thread.
     */
    private val splashTimeoutScope = CoroutineScope(Dispatchers.Main)
    private val splashScope = CoroutineScope(Dispatchers.Main)

    private fun calcTotalSplashTime(): Long = System.currentTimeMillis() - splashStartTime

    private fun cancelSplashDelays() {
        splashTimeoutScope.cancel()
        splashScope.cancel()
    }

    private fun continueWithRemainingSplashSuspend() {
        // With 1200 ms already elapsed this gives 3000 - 1200 = 1800 ms to wait before dismissing.
        val remainingSplashDelay = SPLASH_MIN_DELAY - calcTotalSplashTime()
        splashScope.launch {
            delay(remainingSplashDelay)
            dismissAllowingStateLoss()
        }
    }

    private fun doAfterAllDataReceived() {
        // At 3500 ms elapsed the dialog closes now; at 2000 ms it waits the remaining 1000 ms on
        // splashScope.
        if (calcTotalSplashTime() >= SPLASH_MIN_DELAY)
            dismiss()
        else
            continueWithRemainingSplashSuspend()
    }

    private fun getData() {

    }

    // Dismisses the splash once the time limit has passed, whatever the loading state
    private fun startSplashTimeout() {
        splashTimeoutScope.launch {
            delay(SPLASH_TIME_LIMIT)
            // The timer may fire after the host has saved its state, in the background.
            dismissAllowingStateLoss()
        }
    }

    override fun afterInit() {
        // The time is recorded before the timeout launches, so both limits are measured from the
        // same moment.
        splashStartTime = System.currentTimeMillis()
        startSplashTimeout()
        getData()
    }

    override fun beforeInit() {

    }

    override fun canBeExitByUser(): Boolean {
        return false
    }

    override fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> DialogSplashBinding {
        return DialogSplashBinding::inflate
    }

    override fun getBundle(bundle: Bundle?) { }

    override fun init(view: View) {

    }

    override fun onBackPressListener() {

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        isCancelable = true
        if (dialog.window != null && context != null)
            // A transparent window background leaves only the inflated layout visible.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(requireContext(), android.R.color.transparent)))
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Cancelling both scopes here stops any pending timer from dismissing a dialog that is
        // already closed.
        cancelSplashDelays()
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null && dialog.window != null)
            // The window is sized in onStart, once the dialog exists, so the splash fills the
            // screen.
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun setViewsClickListeners() {

    }

    override fun subscribeToViewModel() {

    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    interface Callback {
        fun onPermissionsGranted()
        fun onPermissionsDenied()
    }

    companion object {
        private const val SUCCESS_MESSAGE = "successMessage"
        /**
         * Minimum display time in milliseconds; SPLASH_TIME_LIMIT is the upper bound enforced by
         * startSplashTimeout.
         */
        private const val SPLASH_MIN_DELAY = 3_000L
        private const val SPLASH_TIME_LIMIT = 6_000L
        fun newInstance() = SplashLoadingDialogFragment()

        fun newInstance(successMessage: String?) = SplashLoadingDialogFragment().apply {
            // The message goes into fragment arguments under SUCCESS_MESSAGE, so it is kept if the
            // fragment is recreated.
            arguments = Bundle().apply {
                putString(SUCCESS_MESSAGE, successMessage)
            }
        }
    }
}
