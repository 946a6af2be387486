/*
 * Turns an exception from the custom-token sign-in flow into a log line and a single BAD_REQUEST
 * failure emitted to the given collector.
 */
package tv.velvatra.lib.repository

import kotlinx.coroutines.flow.FlowCollector
import tv.velvatra.lib.api.pojos.BaseResponse
import tv.velvatra.stream.firebase.api.NetworkConsts
import tv.velvatra.stream.firebase.api.ResultItem
import tv.velvatra.stream.firebase.utils.SnappLog

class SignInWithCustomTokenErrorHandler {

    suspend fun collect(collector: FlowCollector<ResultItem<out BaseResponse>>, e:Throwable) {

        SnappLog.log("AuthRepository-> signInWithCustomToken: FLOW ERROR! :$e : ${e.message}")
        // A throwable with no message produces the text "null".
        collector.emit(
            ResultItem.Failure(
                NetworkConsts.BAD_REQUEST,
                e.message.toString()
            )
        )
    }
}
