/*
 * Runs a startup screen that either fetches feature flags or signs in with custom login data, then
 * hands off to the map screen and closes. afterInit first starts a 12,000 ms fallback timer and
 * then begins the chosen view model request. Events from the view model are collected in
 * subscribeToViewModel: a navigate event opens the map screen, and an error event shows a dialog.
 * Both coroutine scopes are cancelled when an error occurs or the activity is destroyed.
 */
package tv.velvatra.lib.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import tv.velvatra.lib.R
import tv.velvatra.lib.VelvatraSDK
import tv.velvatra.lib.interfaces.IAlertDialogCallback
import tv.velvatra.lib.pojos.CustomLoginData
import tv.velvatra.lib.viewModels.SplashViewModel
import tv.velvatra.stream.firebase.utils.SnappLog

class SplashActivity : BaseActivity() {

    private var splashStartTime: Long = 0
    /**
     * Holds the fallback coroutine. cancelSplashDelays cancels the scope itself, not just its
     * jobs, so once cancelled it starts no new work.
     */
    private val splashTimeoutScope = CoroutineScope(Dispatchers.Main)
    private val splashScope = CoroutineScope(Dispatchers.Main)
    private var customLoginData: CustomLoginData? = null

    /**
     * Selects the startup path in setSplashByType. getBundle overwrites it and falls back to
     * TYPE_SPLASH_DELAY.
     */
    private var type = TYPE_SPLASH_DELAY

    private val splashViewModel: SplashViewModel by viewModels()

    companion object {

        private const val SPLASH_TIME_LIMIT = 12_000L
        private const val SPLASH_MIN_DELAY = 1_000L
        private const val TYPE = "type"

        const val TYPE_SPLASH_DELAY = 11
        const val TYPE_CUSTOM_LOGIN = 10

        fun startActivity(context: Context, type: Int) {
            val intent = Intent(context, SplashActivity::class.java).apply {
                putExtra(TYPE, type)
                // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        fun startActivity(context: Context, type: Int, customLoginData: CustomLoginData?) {
            val intent = Intent(context, SplashActivity::class.java).apply {
                // The "extraData" key must match the one read in getBundle. Otherwise
                // customLoginData is null and signUserWithCustomData finishes the activity.
                putExtra("extraData", customLoginData)
                putExtra(TYPE, type)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

    }

    override fun setRootView(): View = View.inflate(this, R.layout.activity_velvatra_splash, null)

    override fun subscribeToViewModel() {
        lifecycleScope.launch {
            // The collector is cancelled when the activity drops below STARTED and relaunched when
            // it is started again.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                splashViewModel.splashEvent.collect { event ->
                    SnappLog.log("SplashActivity-> splashEvent-> event: $event")
                    when (event) {
                        is SplashViewModel.SplashEvent.NavigateToMapsActivity -> {
                            openMapsActivity()
                        }
                        is SplashViewModel.SplashEvent.ShowErrorDialog -> {
                            doWhenCustomLoginFailed(event.message)
                        }
                    }
                }
            }
        }
    }

    private fun cancelSplashDelays() {
        splashTimeoutScope.cancel()
        splashScope.cancel()
    }

    override fun beforeInit() {}

    override fun initViews() {}


    override fun afterInit() {
        splashStartTime = System.currentTimeMillis()
        startSplashTimeout()
        setSplashByType()
    }

    /**
     * Delays are cancelled first so the timeout cannot open the map screen behind the dialog.
     * Either button only finishes the activity.
     */
    private fun doWhenCustomLoginFailed(errorMessage: String?) {
        cancelSplashDelays()
        showErrorAlertDialog(errorMessage, object : IAlertDialogCallback {
            override fun oNegativeButtonClick() {
                finish()
            }

            override fun onActionButtonClick() {
                finish()
            }
        })
    }

    private fun getFeatureFlags() {
        splashViewModel.getFeatureFlags()
    }

    private fun openMapsActivity() {
        SnappLog.log("SplashActivity-> openMapsActivity")
        VelvatraSDK.openMapActivity()
        finish()
    }

    override fun setDefaultViewsBehaviour() {}

    override fun setViewsClickListener() {}

    override fun onBackPressed() {
        /**do nothing**/
    }

    override fun getBundle(bundle: Bundle?) {
        // For example, a null bundle or a missing "type" extra yields 11, which fetches feature
        // flags.
        type = bundle?.getInt(TYPE, TYPE_SPLASH_DELAY) ?: TYPE_SPLASH_DELAY
        customLoginData = bundle?.getParcelable("extraData")
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending timeout from calling openMapsActivity after the activity is destroyed.
        cancelSplashDelays()
    }

    override fun onResume() {
        super.onResume()
        SnappLog.logSplash("SplashActivity-> onResume")
    }

    private fun startSplashDelay() {
        splashTimeoutScope.launch {
            delay(SPLASH_MIN_DELAY)
            openMapsActivity()
        }
    }

    private fun startSplashTimeout() {
        splashTimeoutScope.launch {
            // If no view model event arrives within 12 seconds, the map screen opens anyway.
            delay(SPLASH_TIME_LIMIT)
            openMapsActivity()
        }
    }

    private fun setSplashByType() {
        // A type other than 10 or 11 starts no request, so only the 12-second timeout ends the
        // screen.
        when (type) {

            TYPE_SPLASH_DELAY -> {
                getFeatureFlags()
            }

            TYPE_CUSTOM_LOGIN -> {
                signUserWithCustomData()
            }
        }
    }

    private fun signUserWithCustomData() {
        SnappLog.log("SplashActivity-> signUserWithCustomData->  customLoginData: $customLoginData")
        // Null data finishes at once. The map screen is not opened.
        if (customLoginData != null) {
            splashViewModel.customLogin(customLoginData!!)
        } else {
            SnappLog.log("SplashActivity-> signUserWithCustomData-> something went wrong, custom data is null ")
            finish()
        }
    }
}
