/*
 * Turns a Facebook access token into a Firebase sign-in and reports the outcome to a collector as
 * ResultItem values. A missing token fails at once with BAD_REQUEST. Otherwise the token becomes a
 * Firebase credential; after sign-in, the repository's anonymous flag is cleared and its
 * createOrUpdateUser result is emitted. Any exception goes through handleError, which ends the
 * Facebook session before emitting a failure.
 */
package tv.velvatra.lib.repository

import android.util.Log
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FacebookAuthProvider
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.tasks.await
import tv.velvatra.lib.api.pojos.BaseResponse
import tv.velvatra.stream.firebase.api.NetworkConsts
import tv.velvatra.stream.firebase.api.ResultItem
import tv.velvatra.stream.firebase.utils.SnappLog

internal class HandleFacebookAuthFlow(
    private val accessToken: AccessToken?,
    private val repository: AuthRepository
) {

    suspend fun collect(collector: FlowCollector<ResultItem<out BaseResponse>>) {
        if (accessToken == null) {
            collector.emit(
                ResultItem.Failure(statusCode = NetworkConsts.BAD_REQUEST, null)
            )
        } else {

            var authResult: AuthResult? = null
            try {
                val firebaseCredential = FacebookAuthProvider.getCredential(accessToken.token)
                // If building the credential or signing in throws, handleError emits the failure,
                // and the early return keeps the second block from running.
                authResult = repository.firebaseAuth.signInWithCredential(firebaseCredential).await()
            } catch (e:Exception){
                handleError(collector, e)
                return
            }

            try {

                SnappLog.log("AuthRepository-> handleFacebookAuth->  authResult: $authResult")

                // Sign-in success is judged by the repository's current user, not by
                // authResult.
                if (repository.currentFirebaseUser != null) {
                    // The flag is cleared before createOrUpdateUser runs, and only when a user is
                    // present after sign-in.
                    repository.isUserAnonymous = false
                    collector.emit(
                        repository.createOrUpdateUser(BaseRepository.FACEBOOK_PROVIDER)
                    )
                } else {
                    collector.emit(
                        ResultItem.Failure(
                            statusCode = NetworkConsts.BAD_REQUEST, errorMessage = "Something went wrong..."
                        )
                    )
                }
            } catch (e: Exception) {
                // This also catches exceptions thrown by the user create-or-update step.
                handleError(collector, e)
            }
        }
    }

    // Logs out of Facebook and reports the failure downstream
    private suspend fun handleError(collector: FlowCollector<ResultItem<out BaseResponse>>, e:Exception) {
        LoginManager.getInstance().logOut()
        AccessToken.setCurrentAccessToken(null)
        // An exception with no message produces the text "null" through toString.
        collector.emit(
            ResultItem.Failure(NetworkConsts.BAD_REQUEST, e.message.toString())
        )
        Log.d("AuthRepository", "signCustomUser ERROR: ${e.message}")
    }
}
