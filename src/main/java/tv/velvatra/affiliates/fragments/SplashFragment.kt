/*
 * Splash screen that checks connectivity, then waits SPLASH_MIN_DELAY before navigating to the
 * launch destination. If the network is down, it shows a blocking dialog whose retry reruns the
 * same check and whose other button exits the task. Pausing and resuming cancels the pending wait
 * and restarts the check, so the full delay begins again. splashTimeoutJob and networkDialog hold
 * the single pending wait and dialog.
 */
package tv.velvatra.affiliates.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.velvatra.affiliates.R
import tv.velvatra.affiliates.databinding.FragmentSplashBinding
import tv.velvatra.affiliates.utils.GeneralMethods

class SplashFragment : BaseFragment() {

    //Properties
    private var _binding: FragmentSplashBinding? = null
    private val binding get() = _binding!!

    //Inits
    private var splashTimeoutJob: Job? = null

    // Private properties
    private var didUserPausedApp: Boolean = false
    private var networkDialog: AlertDialog? = null

    companion object {
        private const val TAG = "SplashFragmentTag"
        /**
         * Delay in milliseconds, i.e. three seconds, before the splash hands off.
         */
        private const val SPLASH_MIN_DELAY = 3000L
    }

    //Overrides
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSplashBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun setViewsClickListeners() = Unit

    override fun subscribeToViewModel() = Unit

    override fun initFragment(v: View) = Unit

    override fun setDefaultViewsBehavior() {
        binding.tvVersionCode.visibility = View.GONE
    }

    override fun getBundle(bundle: Bundle?) = Unit

    override fun onFragmentInitializeReady() {
        // Only when the network is reachable does the timeout start; otherwise nothing navigates
        // until the dialog's retry succeeds.
        if (GeneralMethods.isInternetAvailable(requireContext()))
            startSplashTimeout()
        else
            showNetworkDialog()
    }

    override fun onPause() {
        super.onPause()
        didUserPausedApp = true
    }

    override fun onResume() {
        super.onResume()
        // After a pause, the old timeout is cancelled and the check reruns. A pause at two seconds
        // therefore means another full 3000 ms wait after resuming.
        if (didUserPausedApp) {
            cancelSplashDelays()
            onFragmentInitializeReady()
            didUserPausedApp = false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelSplashDelays()
    }

    //Private methods
    private fun startSplashTimeout() {
        // The wait runs on Dispatchers.Default, while navigation is posted to Dispatchers.Main
        // because NavController must be used on the main thread. Since the job lives in
        // lifecycleScope, it is also cancelled when the fragment is destroyed.
        splashTimeoutJob = lifecycleScope.launch(Dispatchers.Default) {
            delay(SPLASH_MIN_DELAY)
            launch(Dispatchers.Main) {
                startNextFragment()
            }
        }
    }

    fun startNextFragment() {
        findNavController().navigate(R.id.action_nav_splash_to_nav_launch)
    }

    private fun showNetworkDialog() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(getString(R.string.dialog_no_network_title))
        builder.setMessage(getString(R.string.dialog_no_network_message))

        builder.setPositiveButton(getString(R.string.dialog_no_network_action_button)) { dialog, _ ->
            onFragmentInitializeReady()
            dialog.dismiss()
        }
        builder.setNegativeButton(getString(R.string.dialog_no_network_negative_button)) { dialog, _ ->
            dialog.dismiss()
            // finishAndRemoveTask closes the activity and also removes its task from the recents
            // list.
            requireActivity().finishAndRemoveTask()
        }
        // Any earlier dialog is dismissed first, so repeated failed retries never stack dialogs.
        networkDialog?.dismiss()
        val alertDialog = builder.create()
        networkDialog = alertDialog
        alertDialog.show()
        // Making the dialog non-cancelable forces a choice between retry and exit.
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
    }

    private fun cancelSplashDelays() {
        // Cancelling before the delay ends prevents the navigation; a null job means no timeout
        // was ever started.
        splashTimeoutJob?.cancel()
    }
}
