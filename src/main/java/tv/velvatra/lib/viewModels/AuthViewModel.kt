/*
 * Coordinates the sign-in screen's Facebook, Twitter-through-Firebase, guest, custom-token and
 * user-details flows. Each flow except Twitter starts when a trigger LiveData is set: its
 * switchMap emits Loading, then forwards the repository flow converted to LiveData. Twitter
 * results go to a StateFlow instead. One-shot UI instructions travel through a Channel exposed as
 * a Flow. Construction swaps the Facebook SDK application id and registers the login callback, the
 * activity must forward onActivityResult so Facebook results arrive, and onCleared reapplies the
 * id held in originFacebookApplicationId when it is non-empty.
 */
package tv.velvatra.lib.viewModels

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.OAuthCredential
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import tv.velvatra.lib.R
import tv.velvatra.lib.api.pojos.BaseResponse
import tv.velvatra.lib.liveData.SingleLiveEvent
import tv.velvatra.lib.repository.AuthRepository
import tv.velvatra.lib.ui.activities.AuthActivity
import tv.velvatra.stream.firebase.FirebaseInstanceSingleton
import tv.velvatra.stream.firebase.api.ResultItem
import tv.velvatra.stream.firebase.extensions.sendChannelEventEx
import tv.velvatra.stream.firebase.utils.SnappLog

internal class AuthViewModel(application: Application) : AndroidViewModel(application) {

    private val context = application

    private val authRepository by lazy {
        AuthRepository.getInstance(context)
    }

    /**
     * Looked up from the singleton on every access instead of being stored, so each Twitter
     * attempt reads the current FirebaseAuth.
     */
    private val firebaseAuth: FirebaseAuth
        get() = FirebaseInstanceSingleton.getInstance(context).firebaseAuth

    // general
    private val originFacebookApplicationId by lazy {
        FacebookSdk.getApplicationId()
    }

    /**
     * Assigned in init before any caller can reach onActivityResult, so that call never sees it
     * uninitialised.
     */
    private lateinit var callbackManager: CallbackManager

    // event flow
    private val authEventChannel = Channel<AuthEvent>()
    /**
     * receiveAsFlow hands each event to exactly one collector. The channel is created with default
     * capacity, so a send waits until the screen collects it, which is why every send runs inside
     * a viewModelScope coroutine.
     */
    val authEvent: Flow<AuthEvent> = authEventChannel.receiveAsFlow()

    // facebook response
    private val _facebookLoginError = SingleLiveEvent<FacebookException>()
    private val facebookLoginResult = MutableLiveData<LoginResult>()
    /**
     * A new LoginResult cancels the previous liveData block and starts handleFacebookAuth with
     * that result's access token. The block only runs while facebookAuthResponse has an active
     * observer.
     */
    internal val facebookAuthResponse: LiveData<ResultItem<BaseResponse>> = facebookLoginResult.switchMap { result ->
        liveData {
            emit(ResultItem.Loading())
            val data = authRepository.handleFacebookAuth(result.accessToken).asLiveData()
            emitSource(data)
        }
    }

    // twitter response
    private val _twitterAuthResponse = MutableStateFlow<ResultItem<BaseResponse>?>(null)
    /**
     * Null means no Twitter attempt has produced a result yet.
     */
    internal val twitterAuthResponse: StateFlow<ResultItem<BaseResponse>?> = _twitterAuthResponse

    // guest
    private val _facebookAuth = SingleLiveEvent<Boolean>()
    private val guestAuthClicked = MutableLiveData<Boolean>()
    /**
     * Setting true again still fires the switchMap, because MutableLiveData dispatches every
     * assignment, so each click starts a fresh registration.
     */
    internal val guestAuthRegistrationResponse: LiveData<ResultItem<BaseResponse>> = guestAuthClicked.switchMap {
        liveData {
            emit(ResultItem.Loading())
            val data = authRepository.guestAuthRegistration().asLiveData()
            emitSource(data)
        }
    }

    // sign in with custom Token
    private val signInWithCustomToken = MutableLiveData<Boolean>()
    internal val signInWithCustomTokenResponse: LiveData<ResultItem<BaseResponse>> = signInWithCustomToken.switchMap {
        liveData {
            emit(ResultItem.Loading())
            val data = authRepository.signInWithCustomToken().asLiveData()
            emitSource(data)
        }
    }

    // get UserDetails
    private val getUserDetails = MutableLiveData<Boolean>()
    /**
     * Same trigger pattern as the guest flow, typed to the repository's user-details object
     * instead of BaseResponse.
     */
    internal val getUserDetailsResponse: LiveData<ResultItem<AuthRepository.UserDetailsObject>> = getUserDetails.switchMap {
        liveData {
            emit(ResultItem.Loading())
            val data = authRepository.getUserDetails().asLiveData()
            emitSource(data)
        }
    }

    init {
        SnappLog.log("AuthViewModel-> init: starting point")
        // The SDK id is switched before the CallbackManager is created and the callback
        // registered, so the login started from this screen runs under the velvatra Facebook app
        // id.
        val snapperFacebookApplicationId = application.getString(R.string.velvatra_facebook_app_id)
        FacebookSdk.setApplicationId(snapperFacebookApplicationId)
        // Must be created after setApplicationId and before registerCallback, since the callback
        // is bound to this manager.
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(
            callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onCancel() {
                    // A cancelled login is reported as a null value, so observers of
                    // facebookLoginError must treat null as a cancel rather than an exception.
                    _facebookLoginError.value = null
                }

                override fun onError(error: FacebookException) {
                    _facebookLoginError.value = error
                    SnappLog.log("AuthViewModel-> FacebookSdk Error: $error")
                }

                override fun onSuccess(result: LoginResult) {
                    // Assigning here is what starts the Facebook exchange in facebookAuthResponse.
                    facebookLoginResult.value = result
                }
            }
        )
        SnappLog.log("AuthViewModel-> init: end point")
    }

    val facebookAuth: LiveData<Boolean>
        get() = _facebookAuth

    val facebookLoginError: LiveData<FacebookException>
        get() = _facebookLoginError

    /**
     * Events the screen reacts to once, such as loading, error dialogs, button visibility and the
     * start of the Twitter provider flow.
     */
    internal sealed class AuthEvent {
        object GDPRError: AuthEvent()
        data class GuestReporterOption(val isEnabled: Boolean): AuthEvent()

        object UpdateDetailsRequestCode: AuthEvent()
        object StartTwitterAuth : AuthEvent()
        object ShowLoading: AuthEvent()
        object DismissLoading: AuthEvent()
        data class ShowErrorDialog(val message: String): AuthEvent()
        data class FacebookButtonVisibility(val isVisible: Boolean): AuthEvent()
        data class XButtonVisibility(val isVisible: Boolean): AuthEvent()
    }

    /**
     * The CallbackManager is fed first so Facebook login results reach the callback registered in
     * init. Only RESULT_OK together with REQUEST_CODE_UPDATE_USER_DETAILS emits an event. For
     * example, RESULT_CANCELED with that request code sends nothing.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == AuthActivity.REQUEST_CODE_UPDATE_USER_DETAILS) {
            viewModelScope.launch {
                authEventChannel.send(AuthEvent.UpdateDetailsRequestCode)
            }
        }
    }

    fun signInWithCustomToken() {
        signInWithCustomToken.value = true
    }

    fun tryGetUserDetails() {
        getUserDetails.value = true
    }

    override fun onCleared() {
        super.onCleared()
        originFacebookApplicationId.let {
            // The ?. check skips a null id, and isNotEmpty skips an empty one, so only a real id
            // is reapplied.
            if (it?.isNotEmpty() == true)
                FacebookSdk.setApplicationId(it)
        }
    }

    private fun emitDismissLoadingEvent() {
        sendChannelEvent(AuthEvent.DismissLoading)
    }

    private fun emitShowErrorDialogEvent(message: String) {
        sendChannelEvent(AuthEvent.ShowErrorDialog(message))
    }

    private fun emitShowLoadingEvent() {
        sendChannelEvent(AuthEvent.ShowLoading)
    }

    /**
     * Launched so callers do not block on the channel waiting for a collector.
     */
    private fun sendChannelEvent(event: AuthEvent) {
        viewModelScope.launch {
            sendChannelEventEx(authEventChannel, event)
        }
    }

    /**
     * Returns the Job so the caller can wait for delivery or cancel it.
     */
    fun sendGDPRErrorEvent(): Job = viewModelScope.launch {
        authEventChannel.send(AuthEvent.GDPRError)
    }

    /**
     * The three sends run one after another in one coroutine, so the screen receives the guest
     * option, then the Facebook visibility, then the X visibility, in that order.
     */
    fun checkViewsBehaviourByVelvatraInit(): Job = viewModelScope.launch {
        authEventChannel.send(AuthEvent.GuestReporterOption(authRepository.isAnonymousBroadcastEnable()))
        authEventChannel.send(AuthEvent.FacebookButtonVisibility(authRepository.isFacebookLoginEnabled()))
        authEventChannel.send(AuthEvent.XButtonVisibility(authRepository.isXLoginEnabled()))
    }

    fun doOnFacebookAuth() {
        // Only signals observers of facebookAuth. Nothing in this class calls LoginManager to
        // begin the login itself.
        _facebookAuth.value = true
    }

    fun doOnGuestAuth() {
        guestAuthClicked.value = true
    }

    fun doOnTwitterAuth() {
        SnappLog.log("AuthViewModel-> doOnTwitterAuth-> starting point")

        // Firebase keeps a pending result when a provider sign-in started earlier is still
        // running, for example after the activity was recreated. Reusing it avoids starting a
        // second flow.
        val pendingResultTask: Task<AuthResult>? = firebaseAuth.pendingAuthResult

        if (pendingResultTask != null) {
            // There's something already here! Finish the sign-in for your user.
            SnappLog.log("AuthViewModel-> doOnTwitterAuth-> pendingResultTask has value - TODO!!")
            pendingResultTask
                .addOnSuccessListener(::onTwitterSignInProviderSuccess)
                .addOnFailureListener(::onTwitterSignInProviderFailure)
        } else {
            // There's no pending result so you need to start the sign-in flow.
            SnappLog.log("AuthViewModel-> doOnTwitterAuth-> StartTwitterAuth")
            // The screen is expected to launch the provider UI on this event, and its outcome
            // comes back through the two handlers below.
            sendChannelEvent(AuthEvent.StartTwitterAuth)
        }
    }

    /**
     * Nothing is emitted unless the credential is an OAuthCredential. A null authResult, or any
     * other credential type, leaves twitterAuthResponse unchanged.
     */
    fun onTwitterSignInProviderSuccess(authResult: AuthResult?) {
        SnappLog.log("AuthViewModel-> onTwitterSignInProviderSuccess-> starting point")

        // User is signed in.
        // IdP data available in
        // authResult.getAdditionalUserInfo().getProfile().
        // The OAuth access token can also be retrieved:
        // ((OAuthCredential)authResult.getCredential()).getAccessToken().
        // The OAuth secret can be retrieved by calling:
        // ((OAuthCredential)authResult.getCredential()).getSecret().

        val user = authResult?.user
        val credential = authResult?.credential
        val profile = authResult?.additionalUserInfo?.profile

        if (credential is OAuthCredential) {
            val consumerSecret = credential.secret
            val authToken = credential.accessToken
            // Loading is emitted first, then every item the repository flow produces, in order.
            // The secret is passed before the access token.
            viewModelScope.launch {
            // user is signed in to Firebase with Twitter
                _twitterAuthResponse.emit(ResultItem.Loading())
                authRepository.handleTwitterAuth(consumerSecret, authToken).collect {
                    _twitterAuthResponse.emit(it)
                }
            }
        }
    }

    fun onTwitterSignInProviderFailure(exception: Exception) {
        // Clears any loading indicator, then shows the exception message. When localizedMessage is
        // null, the fixed fallback text is shown instead.
        emitDismissLoadingEvent()
        emitShowErrorDialogEvent(exception.localizedMessage ?: "Error login with twitter")
    }
}
