/*
 * Drives an affiliate-code screen. It uses the launch arguments to decide whether to show code
 * entry or login options, checks a code through AuthRepository, and tells the screen what to show.
 * Code checks pass through affiliateCodeToCheck. For each request, its switchMap runs a new
 * liveData block that emits Loading, hides the keyboard, then forwards the repository's flow.
 * Screen switches travel as CodeEvent values over a channel, while one-off UI signals use
 * SingleLiveEvent fields. setPageBehaviourByBundle sets the flag that decides whether
 * continueAfterRegisterReporterSuccess waits before showing login options.
 */
package tv.velvatra.lib.viewModels

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.asLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

import tv.velvatra.lib.databaseTypes.Affiliate
import tv.velvatra.lib.liveData.SingleLiveEvent
import tv.velvatra.lib.repository.AuthRepository
import tv.velvatra.lib.util.Utils
import tv.velvatra.stream.firebase.api.ResultItem
import tv.velvatra.stream.firebase.utils.SnappLog

class CodeViewModel (application: Application): AndroidViewModel (application){

    internal var authRepository : AuthRepository
    private var selectedAffiliate: Affiliate? = null

    /**
     * An unbuffered channel, so each send suspends until a collector takes the event, and
     * receiveAsFlow hands each event to only one collector.
     */
    private val codeEventChannel = Channel<CodeEvent>()
    val codeEvent = codeEventChannel.receiveAsFlow()

    /**
     * Written only by setPageBehaviourByBundle; when true, continueAfterRegisterReporterSuccess
     * shows login options without the SWITCH_CONTENT_DELAY wait.
     */
    private var isAffiliateSignUpCodeSentInBundle: Boolean = false
    private var switchContentDelayJob: Job? = null

    init {
        authRepository = AuthRepository.getInstance(application)
    }

    companion object {
         private const val SWITCH_CONTENT_DELAY = 2000L // 2.0 seconds
    }

    /**
     * A request is built only when the code or the id is non-empty; the other may be null.
     */
    data class AffiliateCodeRequest(val affiliateCode :String?, val affiliateId :String?, val isLoadingNeeded :Boolean)

    private val affiliateCodeToCheck = MutableLiveData<AffiliateCodeRequest>()
    /**
     * switchMap drops the previous request's source when a new one arrives, so observers get
     * results for the latest code only.
     */
    val affiliateCodeResponse = Transformations.switchMap(affiliateCodeToCheck) {
        liveData {
            emit(ResultItem.Loading())
            // The liveData block runs on the main dispatcher by default, which lets it set this
            // event's value directly.
            _onHideKeyboard.value = true
            emitSource(authRepository.checkAffiliateSignUpCode(it.affiliateCode,it.affiliateId).asLiveData())
        }
    }
    private val _onShowLoading = SingleLiveEvent<Boolean>()
    val onShowLoading: LiveData<Boolean> get() = _onShowLoading
    private val _onHideKeyboard = SingleLiveEvent<Boolean>()
    val onHideKeyboard: LiveData<Boolean> get() = _onHideKeyboard
    private val _onHandleSuccessAndFinishActivity = SingleLiveEvent<Affiliate>()
    val onHandleSuccessAndFinishActivity: LiveData<Affiliate> get() = _onHandleSuccessAndFinishActivity
    private val _onAffiliateDataReceived = SingleLiveEvent<Affiliate>()
    val onAffiliateDataReceived: LiveData<Affiliate> get() = _onAffiliateDataReceived
    private val _resetPinView = SingleLiveEvent<Boolean>()
    val resetPinView: LiveData<Boolean> get() = _resetPinView

    private val _onCodeSuccessGui = SingleLiveEvent<Boolean>()
    val onCodeSuccessGui: LiveData<Boolean> get() = _onCodeSuccessGui

    private val _onSuccessSignUp = SingleLiveEvent<String>()
    val onSuccessSignUp: LiveData<String> get() = _onSuccessSignUp

    // after success of Guest user Sign up
    private val _onGuestUserSignUpSuccess = SingleLiveEvent<Boolean>()
    val onGuestUserSignUpSuccess: LiveData<Boolean> get() = _onGuestUserSignUpSuccess


    private val _openUpdateDetailsActivity = SingleLiveEvent<Boolean>()
    val openUpdateDetailsActivity: LiveData<Boolean> get() = _openUpdateDetailsActivity

    /**
     * Public entry for typed codes; it asks for loading, and a null or empty code sends no
     * request.
     */
    fun checkAffiliateCode (affiliateCode :String?) = checkAffiliateCode(affiliateCode, true)
    fun doOnCodeSuccessGui()          { _onCodeSuccessGui.value = true }
    fun doOnSuccessSignUp(provider :String)   { _onSuccessSignUp.value = provider }
    fun doOnGuestUserSignUpSuccess(){ _onGuestUserSignUpSuccess.value = true }

    fun resetPinView()                { _resetPinView.value = true }
    fun openUpdateDetailsActivity()   { _openUpdateDetailsActivity.value = true }
    fun setAffiliateDataAfterCodeSuccess(affiliate: Affiliate?) { _onAffiliateDataReceived.value = affiliate }

    fun changeAffiliateTokenClicked(){
        viewModelScope.launch {
            codeEventChannel.send(CodeEvent.ShowAffiliateCodeContainer)
        }
    }

    fun continueAfterRegisterReporterSuccess(affiliate: Affiliate?) {
        _onShowLoading.value = false
        selectedAffiliate = affiliate
        // Example: after a code from the bundle, the enabled login options are sent at once; after
        // a typed code, they are sent 2000 ms later. Sending on the channel from
        // Dispatchers.Default is allowed.
        switchContentDelayJob = viewModelScope.launch(Dispatchers.Default) {
            if (!isAffiliateSignUpCodeSentInBundle) {
                delay(SWITCH_CONTENT_DELAY)
            }
            codeEventChannel.send(CodeEvent.ShowLoginOptionsContainer(isButtonsEnabled = true))

        }
    }

    fun continueWithoutAnAffiliateTokenClicked() { // Continue without Token
        _onHideKeyboard.value = true
        viewModelScope.launch {
            codeEventChannel.send(CodeEvent.ShowIdleContainer)
        }
        // Falls back to a fixed code without loading, so the repository check still runs on this
        // path.
        checkAffiliateCode ("SNAPP", false)
    }

    fun setPageBehaviourByBundle(affiliateCode: String?, affiliateId: String?,affiliateSecret: String?,applicationContext: Context) {
        SnappLog.log("CodeViewModel-> setPageBehaviourByBundle  ")
        // An empty affiliateId counts as none, as in checkAffiliateCode, so this branch always sends
        // a code check.
        if(!affiliateCode.isNullOrEmpty() || !affiliateId.isNullOrEmpty())
        {
            SnappLog.log("CodeViewModel-> setPageBehaviourByBundle  ShowLoginOptionsContainer")
            isAffiliateSignUpCodeSentInBundle = true
            viewModelScope.launch {
                // Buttons stay disabled here; continueAfterRegisterReporterSuccess later sends the
                // enabled version.
                codeEventChannel.send(CodeEvent.ShowLoginOptionsContainer(isButtonsEnabled = false))
                // The change-code link is hidden only when a secret came in and
                // Utils.isVelvatraHost returns false.
                if(!affiliateSecret.isNullOrEmpty() && !Utils.isVelvatraHost(applicationContext)){
                    codeEventChannel.send(CodeEvent.HideChangeAffiliateCodeTextView)
                }
            }
            // The id is passed too, so a bundle with only an id still triggers a check.
            checkAffiliateCode (affiliateCode, false, affiliateId)
        }
        else{
            SnappLog.log("CodeViewModel-> setPageBehaviourByBundle  ShowAffiliateCodeContainer")
            isAffiliateSignUpCodeSentInBundle = false
            viewModelScope.launch {
                codeEventChannel.send(CodeEvent.ShowAffiliateCodeContainer)
            }


        }
    }

    /**
     * Example: ("", null) sends nothing; (null, "42") sends a request that carries only the id.
     * Setting value requires the main thread.
     */
    private fun checkAffiliateCode (affiliateCode: String?, isLoadingNeeded: Boolean, affiliateId: String? = null) {
        if (!affiliateCode.isNullOrEmpty() || !affiliateId.isNullOrEmpty()) {
            affiliateCodeToCheck.value = AffiliateCodeRequest(affiliateCode,affiliateId,isLoadingNeeded)
        }
    }

    /**
     * Screen states sent over codeEventChannel. ShowLoginOptionsContainer carries whether its
     * buttons are enabled, and HideChangeAffiliateCodeTextView is sent only after a
     * ShowLoginOptionsContainer event.
     */
    sealed class CodeEvent {
        object ShowIdleContainer: CodeEvent()
        object ShowAffiliateCodeContainer: CodeEvent()
        data class ShowLoginOptionsContainer(val isButtonsEnabled: Boolean): CodeEvent()
        object HideChangeAffiliateCodeTextView: CodeEvent()
    }
}
