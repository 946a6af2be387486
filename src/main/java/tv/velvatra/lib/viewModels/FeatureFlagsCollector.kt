/*
 * Maps each feature-flag result onto a splash event and logs every result before choosing. Success
 * and Failure both navigate to the maps screen, and NetworkError shows a "No network" dialog.
 * Loading, or any other result, is only logged.
 */
package tv.velvatra.lib.viewModels

import kotlinx.coroutines.flow.FlowCollector
import tv.velvatra.lib.api.pojos.BaseResponse
import tv.velvatra.lib.viewModels.SplashViewModel.SplashEvent
import tv.velvatra.stream.firebase.api.ResultItem
import tv.velvatra.stream.firebase.utils.SnappLog

internal class FeatureFlagsCollector internal constructor(private val model: SplashViewModel) : FlowCollector<ResultItem<out BaseResponse>> {
    override suspend fun emit(result: ResultItem<out BaseResponse>) {
        SnappLog.log("SplashViewModel-> getFeatureFlags-> result: $result")
        // A failed flag fetch still lets the user move on; only a network error shows a dialog
        // instead.
        if (result is ResultItem.Failure) {
            model.sendSplashEvent(SplashEvent.NavigateToMapsActivity)
        } else if (result !is ResultItem.Loading) {
            if (result == ResultItem.NetworkError) {
                model.sendSplashEvent(SplashEvent.ShowErrorDialog("No network"))
            } else if (result is ResultItem.Success) {
                model.sendSplashEvent(SplashEvent.NavigateToMapsActivity)
            }
        }
    }
}
