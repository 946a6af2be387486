package tv.velvatra.lib.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.viewbinding.ViewBinding

/**
 * A custom [DialogFragment] class.
 *
 * @param VB view binding type
 */
abstract class BaseDialogFragment<VB : ViewBinding> : DialogFragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so getBinding is only valid between those
     * two calls.
     */
    private var _binding: VB? = null

    /**
     * Stops show from adding this fragment twice. It is reset in onDismiss.
     */
    private var isShowing = false

    /**
     * Inflate the layout for this fragment
     */
    abstract fun getBindingInflater(): Function3<LayoutInflater, ViewGroup?, Boolean, VB>

    /**
     * This method is called immediately before init() method.
     */
    protected abstract fun beforeInit()

    /**
     * Method for building UI
     * @param view view of active fragment
     */
    protected abstract fun init(view: View)

    /**
     * This method is called immediately after init() method.
     */
    protected abstract fun afterInit()

    /**
     * This method is called after the fragment view is initialized.
     */
    protected abstract fun setViewsClickListeners()

    /**
     * This method is called after the fragment view is initialized.
     */
    protected abstract fun subscribeToViewModel()

    /**
     * Receives the fragment arguments once the view is created.
     */
    protected abstract fun getBundle(arguments: Bundle?)

    /**
     * This method is called when back button is pressed.
     */
    protected abstract fun onBackPressListener()

    /**
     * Whether the user can cancel the dialog.
     */
    protected abstract fun canBeExitByUser(): Boolean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The back key is consumed (returns true), so the default cancel never runs. The subclass
        // decides what back does in onBackPressListener.
        dialog.setOnKeyListener { _: DialogInterface?, keyCode: Int, _: KeyEvent? ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                onBackPressListener()
                return@setOnKeyListener true
            } else false
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val bindingInflater = getBindingInflater()
        _binding = bindingInflater.invoke(inflater, container, false)

        return requireNotNull(_binding).root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding= null
    }

    /**
     * Called when dismiss() was called
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        setShowing(false)
    }

    /**
     * Order matters: cancel settings first, then arguments, then beforeInit, init and afterInit,
     * then click listeners, then subscriptions. Subclasses can rely on arguments being read before
     * init.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initBaseDialogFeatures()
        getBundle(arguments)
        beforeInit()
        init(view)
        afterInit()
        setViewsClickListeners()
        subscribeToViewModel()
    }

    private fun initBaseDialogFeatures() {
        // One flag drives fragment cancel, dialog cancel and touch-outside cancel together.
        val isCancelable = canBeExitByUser()
        setCancelable(isCancelable)
        dialog?.setCancelable(isCancelable)
        dialog?.setCanceledOnTouchOutside(isCancelable)
    }

    protected fun hideKeyboard() {
        if (activity != null) {
            val view = requireActivity().currentFocus
            if (view != null) {
                val imm = requireActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }

    /**
     * Shows custom dialog if it isn't shown already
     */
    override fun show(manager: FragmentManager, tag: String?) {
        // isShowing becomes true only after commit succeeds. If commit throws
        // IllegalStateException (for example after state is saved), the flag stays false and a
        // later call can try again.
        if (!isShowing) {
            try {
                val fragmentTransaction = manager.beginTransaction()
                fragmentTransaction.add(this, tag)
                fragmentTransaction.commit()
                isShowing = true
            } catch (e: IllegalStateException) {
                Log.d(TAG, "FragmentTransaction Exception " + e)
            }
        }
    }

    protected fun getBinding(): VB {
        return _binding as VB
    }

    protected fun toast(message: String?) {
        // A null or empty message shows no toast.
        if (isValidString(message)) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG)
                .show()
        }
    }

    private fun isValidString(message: String?): Boolean {
        return !TextUtils.isEmpty(message)
    }

    private fun setShowing(isShowing: Boolean) {
        this.isShowing = isShowing
    }

    fun isShowing(): Boolean {
        return isShowing
    }

    companion object {
        private const val TAG = "BaseDialogFragment"
    }
}
