/*
 * Fragment that inflates its layout and then, once its initialize-ready hook runs, calls
 * VelvatraManager.launch with the host activity and finishes that activity. All other setup hooks
 * are no-ops.
 */
package tv.velvatra.affiliates.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import tv.velvatra.affiliates.databinding.FragmentLaunchBinding
import tv.velvatra.affiliates.managers.VelvatraManager

class LaunchFragment : BaseFragment() {

    //Properties
    private var _binding: FragmentLaunchBinding? = null
    /**
     * The !! makes any access outside the onCreateView to onDestroyView window throw instead of
     * touching a stale view.
     */
    private val binding get() = _binding!!

    //Private properties
    companion object {
        private const val TAG = "LaunchFragmenttTag"
    }

    //Overrides
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentLaunchBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is cleared so the destroyed view hierarchy is not kept alive by the
        // fragment.
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun setViewsClickListeners() = Unit

    override fun subscribeToViewModel() = Unit

    override fun initFragment(v: View) = Unit

    override fun setDefaultViewsBehavior() = Unit

    override fun getBundle(bundle: Bundle?) = Unit

    override fun onFragmentInitializeReady() = startFlow()

    //Private methods
    private fun startFlow() {
        VelvatraManager.launch(requireActivity())
        // The hosting activity is finished right after the hand-off, so it does not stay beneath
        // whatever the launch call shows.
        requireActivity().finish()
    }
}
