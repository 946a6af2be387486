/*
 * Signs in to Firebase with a Twitter access token and secret and reports the outcome to a
 * collector as ResultItem values. Missing or empty input fails at once with BAD_REQUEST. Otherwise
 * a credential is built and signed in; when a current user exists, the anonymous flag is cleared
 * and createOrUpdateUser runs with the Twitter provider. Exceptions from either step become a
 * BAD_REQUEST failure.
 */
package tv.velvatra.lib.repository

import android.util.Log
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.TwitterAuthProvider
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.tasks.await
import tv.velvatra.lib.api.pojos.BaseResponse
import tv.velvatra.stream.firebase.api.NetworkConsts
import tv.velvatra.stream.firebase.api.ResultItem
import tv.velvatra.stream.firebase.utils.SnappLog

internal class HandleTwitterAuthFlow(
    private val twitterSecret: String?,
    private val twitterAccessToken: String?,
    private val repository: AuthRepository
) {

    suspend fun collect(collector: FlowCollector<ResultItem<out BaseResponse>>) {

        // Both values must be non-empty, and after this check they are smart-cast to non-null
        // String for getCredential.
        if (twitterSecret.isNullOrEmpty() || twitterAccessToken.isNullOrEmpty()) {
            collector.emit(
                ResultItem.Failure(statusCode = NetworkConsts.BAD_REQUEST, null)
            )
        } else {

            var authResult: AuthResult?
            try {
                // The access token is passed first and the secret second.
                val firebaseCredential = TwitterAuthProvider.getCredential(
                    twitterAccessToken,
                    twitterSecret
                )
                authResult = repository.firebaseAuth.signInWithCredential(firebaseCredential).await()
            } catch (e: Exception) {
                handleError(collector, e)
                // Returning here means the user step below never runs after a failed sign-in.
                return
            }

            try {

                SnappLog.log("AuthRepository-> handleTwitterAuth-> authResult: $authResult")

                if (repository.currentFirebaseUser != null) {
                    repository.isUserAnonymous = false
                    collector.emit(
                        repository.createOrUpdateUser(BaseRepository.TWITTER_PROVIDER)
                    )
                } else {
                    collector.emit(
                        ResultItem.Failure(
                            statusCode = NetworkConsts.BAD_REQUEST, errorMessage = "Something went wrong..."
                        )
                    )
                }
            } catch (e: Exception) {
                handleError(collector, e)
            }
        }
    }

    private suspend fun handleError(collector: FlowCollector<ResultItem<out BaseResponse>>, e:Exception) {

        // Unlike the Facebook flow, this clears no provider session, and the message is passed as
        // is, so it may be null.
        collector.emit(
            ResultItem.Failure(NetworkConsts.BAD_REQUEST, e.message)
        )
        Log.d("AuthRepository", "signCustomUser ERROR: ${e.message}")
    }
}
