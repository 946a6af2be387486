/*
 * Shows a consent dialog that the user cannot cancel and that closes only through its agree or
 * disagree button. The view lifecycle comes from BaseDialogFragment: the binding is built through
 * getBindingInflater, then setViewsClickListeners wires both buttons. Every other hook is empty.
 * Each button reports the choice to the optional Callback and then dismisses the dialog. When no
 * callback has been set, a tap only closes it.
 */
package tv.velvatra.lib.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import tv.velvatra.lib.databinding.DialogGdprShortBinding

class GDPRShortDialogFragment :
    BaseDialogFragment<DialogGdprShortBinding>() {
    /**
     * Set through setCallback, and it should be set before the dialog is shown so that a tap is
     * reported.
     */
    private var callback: Callback? = null

    override fun getBindingInflater(): Function3<LayoutInflater, ViewGroup?, Boolean, DialogGdprShortBinding> = DialogGdprShortBinding::inflate

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    override fun beforeInit() {}

    override fun init(view: View) {}

    override fun afterInit() {}

    override fun setViewsClickListeners() {
        // The callback runs before dismiss, so it fires while the dialog is still attached.
        getBinding().btnAgree.setOnClickListener {
            callback?.onPermissionsGranted()
            dismiss()
        }
        getBinding().btnDisagree.setOnClickListener {
            callback?.onPermissionsDenied()
            dismiss()
        }
    }

    override fun subscribeToViewModel() {}
    override fun getBundle(arguments: Bundle?) {}
    override fun onBackPressListener() {}
    /**
     * Returning false makes the base class turn off both cancelling and outside-touch dismissal.
     * The empty onBackPressListener consumes the back key, so only the two buttons close the
     * dialog.
     */
    override fun canBeExitByUser(): Boolean {
        return false
    }

    interface Callback {
        fun onPermissionsGranted()
        fun onPermissionsDenied()
    }

    companion object {
        private const val SUCCESS_MESSAGE = "successMessage"

        fun newInstance(): GDPRShortDialogFragment {
            return GDPRShortDialogFragment()
        }

        fun newInstance(popupMessage: String?): GDPRShortDialogFragment {
            val dialog = GDPRShortDialogFragment()
            val args = Bundle()
            args.putString(SUCCESS_MESSAGE, popupMessage)
            dialog.arguments = args
            return dialog
        }
    }
}
