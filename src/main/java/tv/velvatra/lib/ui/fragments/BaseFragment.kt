package tv.velvatra.lib.ui.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    //Abstract methods
    protected abstract fun setViewsClickListeners()
    protected abstract fun subscribeToViewModel()
    protected abstract fun initFragment(v: View)
    protected abstract fun setDefaultViewsBehavior()
    protected abstract fun getBundle(bundle: Bundle?)
    protected abstract fun onFragmentInitializeReady()
    protected open fun beforeInit() {}

    //Overrides
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        getBundle(arguments)

        beforeInit()
        initFragment(view)
        setDefaultViewsBehavior()
        onFragmentInitializeReady() //Call to make sure that this fragment initialize only after initFragment void execution is complete
        setViewsClickListeners()
        subscribeToViewModel()
    }
}
