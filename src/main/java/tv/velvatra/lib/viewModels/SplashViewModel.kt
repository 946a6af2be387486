/*
 * Drives the splash screen by logging in, fetching feature flags for a signed-in user, and
 * reporting the outcome as one-time events that the screen collects through splashEvent.
 * customLogin hands its results to CustomLoginCollector, which calls getFeatureFlags on success.
 * That call collects through FeatureFlagsCollector. Both collectors push their outcomes back
 * through sendSplashEvent. The repositories come from the application context in init.
 */
package tv.velvatra.lib.viewModels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import tv.velvatra.lib.pojos.CustomLoginData
import tv.velvatra.lib.repository.AuthRepository
import tv.velvatra.lib.repository.VelvatraRepository
import tv.velvatra.lib.repository.SplashRepository
import tv.velvatra.stream.firebase.utils.SnappLog

class SplashViewModel(application: Application) : AndroidViewModel(application) {
    private val context: Application
    private var authRepository: AuthRepository
    private var splashRepository: SplashRepository
    private var velvatraRepository: VelvatraRepository
    /**
     * Channel() with no capacity is a rendezvous channel, so send suspends until the screen
     * receives. receiveAsFlow hands each event to only one collector, and only once.
     */
    private val splashEventChannel: Channel<SplashEvent> = Channel()
    val splashEvent: Flow<SplashEvent> = splashEventChannel.receiveAsFlow()

    /**
     * Sending in its own coroutine keeps the caller from suspending while no one is collecting.
     */
    internal fun sendSplashEvent(splashEvent: SplashEvent) {
        viewModelScope.launch {
            splashEventChannel.send(splashEvent)
        }
    }

    fun customLogin(customLoginData: CustomLoginData) {
        viewModelScope.launch {
            authRepository.customLogin(customLoginData).collect(CustomLoginCollector(this@SplashViewModel))
        }
    }

    fun getFeatureFlags(){
        viewModelScope.launch(Dispatchers.IO) {
            // A user who is not signed in skips the flag fetch and goes straight to maps.
            if(velvatraRepository.isVelvatraUserLogin()) {
                SnappLog.log("SplashViewModel-> getFeatureFlags-> isVelvatraUserLogin = TRUE")
                splashRepository.getFeatureFlags(velvatraRepository.getAffiliateId()).collect(FeatureFlagsCollector(this@SplashViewModel))
            } else {
                SnappLog.log("SplashViewModel-> getFeatureFlags-> isVelvatraUserLogin = FALSE")
                sendSplashEvent(SplashEvent.NavigateToMapsActivity)
            }
        }
    }

    sealed class SplashEvent {
        object NavigateToMapsActivity : SplashEvent()
        data class ShowErrorDialog(val message: String?) : SplashEvent() {}
    }

    init {
        context = application
        authRepository = AuthRepository.getInstance(context)
        splashRepository = SplashRepository.getInstance(context)
        velvatraRepository = VelvatraRepository.getInstance(context)
    }
}
