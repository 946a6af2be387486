/*
 * Turns each custom-login result into the splash flow's next step: success goes on to fetching
 * feature flags, and a failure shows an error dialog with the failure's message and logs it.
 */
package tv.velvatra.lib.viewModels

import kotlinx.coroutines.flow.FlowCollector
import tv.velvatra.lib.repository.AuthRepository.CustomLoginEvent
import tv.velvatra.lib.viewModels.SplashViewModel.SplashEvent
import tv.velvatra.stream.firebase.utils.SnappLog

internal class CustomLoginCollector internal constructor(private val model: SplashViewModel) : FlowCollector<CustomLoginEvent> {
    override suspend fun emit(customLoginEvent: CustomLoginEvent) {
        // Any event that is neither Success nor Failure leads to no action.
        if (customLoginEvent == CustomLoginEvent.Success) {
            model.getFeatureFlags()
        } else if (customLoginEvent is CustomLoginEvent.Failure) {
            model.sendSplashEvent(SplashEvent.ShowErrorDialog(customLoginEvent.message))
            SnappLog.log("SplashActivity-> customLoginResponse-> Failure: " +
                    customLoginEvent.message + " ")
        }
    }
}
