package tv.velvatra.lib.ui.activities

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import tv.velvatra.lib.R
import tv.velvatra.lib.interfaces.IAlertDialogCallback
import tv.velvatra.lib.ui.dialogs.LoadingDialogLottie
import tv.velvatra.lib.util.GeneralMethods
import tv.velvatra.stream.firebase.utils.SnappLog

/**
 * Template for the SDK's screens. onCreate sets the root view, hands over the intent's extras and
 * then runs the hooks in a fixed order, as BaseDialogFragment does. The permission hooks are empty
 * here; a screen that asks for permissions overrides them.
 */
abstract class BaseActivity : BasePermissionsActivity() {

    /**
     * Created on the first blockUI and kept for the screen's life.
     */
    private var loadingDialog: LoadingDialogLottie? = null

    /**
     * Inflates the screen's layout and returns its root.
     */
    protected abstract fun setRootView(): View

    /**
     * Receives the intent's extras, before beforeInit.
     */
    protected abstract fun getBundle(bundle: Bundle?)

    /**
     * This method is called immediately before initViews().
     */
    protected abstract fun beforeInit()

    protected abstract fun initViews()

    protected abstract fun setDefaultViewsBehaviour()

    /**
     * This method is called immediately after initViews() and setDefaultViewsBehaviour().
     */
    protected abstract fun afterInit()

    protected abstract fun setViewsClickListener()

    protected abstract fun subscribeToViewModel()

    /**
     * Order matters: root view, extras, beforeInit, initViews, setDefaultViewsBehaviour,
     * afterInit, click listeners, then subscriptions.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SnappLog.log("$TAG-> onCreate-> ${javaClass.simpleName}")
        setContentView(setRootView())
        getBundle(intent.extras)
        beforeInit()
        initViews()
        setDefaultViewsBehaviour()
        afterInit()
        setViewsClickListener()
        subscribeToViewModel()
    }

    override fun doAfterPermissionDenied(deniedPermissionCode: Int) {}

    override fun doAfterPermissionsGranted(grantedPermissionCode: Int) {}

    override fun doWhenPermissionStatusMightChanged() {}

    /**
     * Covers the screen with the loading overlay, which takes no input for the screen beneath.
     */
    protected fun blockUI() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogLottie(this)
        }
        if (loadingDialog?.isShowing == false) {
            loadingDialog?.show()
        }
    }

    /**
     * Removes the loading overlay of blockUI, if any.
     */
    protected fun showUI() {
        loadingDialog?.dismiss()
    }

    /**
     * A one-button error dialog. The callback, if any, hears the button.
     */
    protected fun showErrorAlertDialog(message: String?, callback: IAlertDialogCallback?) {
        showSimpleAlertDialog(
            getString(R.string.velvatra_dialog_title_error),
            message,
            getString(R.string.velvatra_dialog_button_close),
            null,
            callback
        )
    }

    protected fun hideKeyboard() {
        GeneralMethods.hideKeyboard(this)
    }

    protected fun showSoftKeyboard(view: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    protected fun toast(message: String?) {
        // A null or empty message shows no toast.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        }
    }

    companion object {
        private const val TAG = "BaseActivity"
    }
}
