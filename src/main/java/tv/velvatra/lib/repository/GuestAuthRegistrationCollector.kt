/*
 * Wraps a downstream collector of registration results and writes a debug log line for each
 * network error, failure or success before passing the value on.
 */
package tv.velvatra.lib.repository

import android.util.Log
import kotlinx.coroutines.flow.FlowCollector
import tv.velvatra.lib.api.pojos.BaseResponse
import tv.velvatra.stream.firebase.api.ResultItem

class GuestAuthRegistrationCollector(
    private val downstream: FlowCollector<ResultItem<out BaseResponse>>
) : FlowCollector<ResultItem<out BaseResponse>> {

    override suspend fun emit(value: ResultItem<out BaseResponse>){

        // The when covers every ResultItem variant, and Loading gets no log line.
        when (value) {
            is ResultItem.NetworkError -> {
                Log.d("AuthRepository", "guestAuthRegistration signInWithCustomToken ResultItem.NetworkError")
            }

            is ResultItem.Failure -> {
                Log.d("AuthRepository", "guestAuthRegistration signInWithCustomToken ResultItem.Failure")
            }

            is ResultItem.Success -> {
                Log.d("AuthRepository", "guestAuthRegistration signInWithCustomToken ResultItem.Success")
            }

            is ResultItem.Loading -> Unit
        }
        // This runs after the when for every variant, Loading included, so no value is dropped or
        // changed.
        downstream.emit(value)
    }
}
