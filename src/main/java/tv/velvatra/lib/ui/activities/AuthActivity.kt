/*
 * Runs the sign-in screen, which offers a five-character affiliate token field, sign-up through
 * Twitter, Facebook or as a guest, and a tappable terms link. The work is delegated to two
 * activity-scoped view models: AuthViewModel handles Firebase custom-token sign-in and the social
 * and guest providers, while CodeViewModel checks affiliate codes and emits the events that pick
 * which of three content panels is shown. The activity mostly observes their LiveData and flows,
 * turning each ResultItem into blocking or unblocking the UI, error or network-retry dialogs, and
 * panel changes. Page setup starts only after custom-token sign-in succeeds, using the affiliate
 * code and id gathered in getBundle. Success paths notify VelvatraSDK.velvatraCallback and finish
 * the activity.
 */
package tv.velvatra.lib.ui.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import com.androidadvance.topsnackbar.TSnackbar
import com.facebook.login.LoginManager
import com.google.firebase.auth.OAuthProvider
import tv.velvatra.lib.R
import tv.velvatra.lib.VelvatraSDK
import tv.velvatra.lib.callbacks.IGDPRCallback
import tv.velvatra.lib.databaseTypes.Affiliate
import tv.velvatra.lib.databinding.ActivityAuthBinding
import tv.velvatra.lib.helpers.GlideHelper
import tv.velvatra.lib.managers.DynamicLinkManager
import tv.velvatra.lib.sharedPrefs.PrefsProvider
import tv.velvatra.lib.ui.activities.updateDetails.UpdateUserDetailsActivity
import tv.velvatra.lib.viewModels.AuthViewModel
import tv.velvatra.lib.viewModels.AuthViewModel.AuthEvent
import tv.velvatra.lib.viewModels.CodeViewModel
import tv.velvatra.lib.viewModels.CodeViewModel.CodeEvent
import tv.velvatra.stream.firebase.FirebaseInstanceSingleton
import tv.velvatra.stream.firebase.api.ResultItem
import tv.velvatra.stream.firebase.extensions.collectLatestLifecycleFlow
import tv.velvatra.stream.firebase.utils.SnappLog

internal class AuthActivity : BaseActivity() {

    companion object {
        /**
         * Used only by the Log.d calls in subscribeToViewModel.
         */
        private const val TAG = "CodeActivityTag"
        /**
         * Extra keys read back in getBundle. Neither startActivity overload here puts
         * AFFILIATE_ID, so with these launchers affiliateId can only come from DynamicLinkManager.
         */
        private const val AFFILIATE_SIGN_UP_CODE = "affiliateSignUpCode"
        private const val AFFILIATE_ID = "affiliateId"
        internal const val REQUEST_CODE_UPDATE_USER_DETAILS = 109
        fun startActivity(context: Context) {
            val intent = Intent(context, AuthActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as an application context,
            // start this screen, which Android otherwise rejects.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

        /**
         * A null or empty code is still put as an extra, and getBundle then falls back to
         * DynamicLinkManager.affiliateCode.
         */
        fun startActivity(context: Context, affiliateSignUpCode: String?) {
            val intent = Intent(context, AuthActivity::class.java)
            intent.putExtra(AFFILIATE_SIGN_UP_CODE, affiliateSignUpCode)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    /**
     * Assigned in setRootView, and every view access below depends on that having run first.
     */
    private lateinit var binding: ActivityAuthBinding
    private var affiliateSignUpCode: String? = null
    private var affiliateId: String? = null
    /**
     * The three mutually exclusive panels, assigned in initViews. Any show*Content call made
     * before initViews throws UninitializedPropertyAccessException.
     */
    private lateinit var contentCode: ConstraintLayout
    private lateinit var contentSignUp: ConstraintLayout
    private lateinit var contentIdle: ConstraintLayout

    /**
     * This is a getter, so the singleton is looked up on every access rather than cached.
     */
    private val firebaseAuth get() = FirebaseInstanceSingleton.getInstance(this).firebaseAuth
    /**
     * The viewModels() delegate scopes both models to this activity, so they outlive configuration
     * changes and keep their pending LiveData values.
     */
    private val codeViewModel by viewModels<CodeViewModel>()
    private val authViewModel by viewModels<AuthViewModel>()

    override fun afterInit() {
        initEditText()
        initTermsCheckbox()
        subscribeToAuthViewModel()
    }

    /**
     * GONE, not INVISIBLE, so a disabled guest option also gives up its layout space.
     */
    private fun checkViewsBehaviourByVelvatraInit(authEvent: AuthEvent.GuestReporterOption) {
        if (authEvent.isEnabled) {
            binding.anonymousContainer.visibility = View.VISIBLE
        } else {
            binding.anonymousContainer.visibility = View.GONE
        }
    }

    private fun continueAfterRegisterReporterToAffiliateSuccess(
        affiliate: Affiliate?
    ) {
        codeViewModel.continueAfterRegisterReporterSuccess(affiliate)
    }

    override fun beforeInit() {
        SnappLog.log("AuthActivity-> starting point")
    }

    /**
     * Launch extras take precedence, and the DynamicLinkManager values fill in only when the extra
     * is null or empty and the link value is non-empty. For example, an extra of "" with a link
     * code "AB12C" gives "AB12C", while an extra "XY" is kept whatever the link holds. A null
     * bundle leaves both fields null before the fallback.
     */
    override fun getBundle(bundle: Bundle?) {
        affiliateSignUpCode = bundle?.getString(AFFILIATE_SIGN_UP_CODE)
        affiliateId = bundle?.getString(AFFILIATE_ID)
        val code = DynamicLinkManager.affiliateCode
        val id = DynamicLinkManager.affiliateId
        if (affiliateSignUpCode.isNullOrEmpty() && !code.isNullOrEmpty()) {
            affiliateSignUpCode = code
        }

        if (affiliateId.isNullOrEmpty() && !id.isNullOrEmpty()) {
            affiliateId = id
        }
    }

    /**
     * The message is only forwarded to the SDK callback, because the snackbar always shows the
     * fixed error string. Re-enabling frameReset undoes doOnCodeSuccessGui, and the trailing
     * showUI lifts the block set by the pin watcher.
     */
    private fun doOnAffiliateCodeError(
        message: String?
    ) {
        binding.frameReset.isEnabled = true
        val snackbar = TSnackbar.make(
            findViewById(android.R.id.content),
            R.string.velvatra_code_error_message,
            TSnackbar.LENGTH_LONG
        )
        val snackbarView = snackbar.view
        // snackbar_text is the TSnackbar library's own text view id, so it is looked up through
        // the library's R class and recoloured white.
        val textView: TextView = snackbarView.findViewById(com.androidadvance.topsnackbar.R.id.snackbar_text)
        textView.setTextColor(Color.WHITE)
        snackbar.show()
        VelvatraSDK.velvatraCallback?.onVerificationCodeError(message)
        binding.checkAffiliateTokenImg.setImageResource(R.mipmap.ic_affiliate_login_error)
        binding.checkAffiliateTokenImg.visibility = View.VISIBLE
        val shake = AnimationUtils.loadAnimation(this, R.anim.shake_anim)
        binding.pinView.startAnimation(shake)
        showUI()
    }

    /**
     * All three steps go back through CodeViewModel, which reaches the screen again through
     * observers such as onCodeSuccessGui. The affiliate data is stored first so that the later
     * steps can use it.
     */
    private fun doOnAffiliateCodeSuccess(affiliate: Affiliate?) {
        codeViewModel.setAffiliateDataAfterCodeSuccess(affiliate)
        codeViewModel.doOnCodeSuccessGui()
        continueAfterRegisterReporterToAffiliateSuccess(affiliate)
    }

    /**
     * Disabling frameReset stops an accepted code from being cleared until an error path
     * re-enables it.
     */
    private fun doOnCodeSuccessGui() {
        binding.frameReset.isEnabled = false
        binding.checkAffiliateTokenImg.setImageResource(R.mipmap.ic_affiliate_login_correct)
        binding.checkAffiliateTokenImg.visibility = View.VISIBLE

        binding.tvPinCodeTitle.text = getString(R.string.velvatra_code_correct)
    }

    /**
     * Unblocks the UI left blocked by the guest-registration Loading state, then asks
     * CodeViewModel to open the details screen through its openUpdateDetailsActivity event.
     */
    private fun doOnGuestUserSignUpSuccess() {
        showUI()
        codeViewModel.openUpdateDetailsActivity()
    }

    /**
     * Unlike the no-registration path below, this one also calls VelvatraSDK.launch() before
     * closing.
     */
    private fun handleSuccessAndFinishActivity(provider: String) {
        VelvatraSDK.velvatraCallback?.onUserSignUpSuccess(provider)
        VelvatraSDK.launch()
        finish()
    }

    /**
     * Reports only the affiliate's signUpCode, which is null when affiliate is null, and finishes
     * without launching the SDK.
     */
    private fun handleSuccessAndFinishActivityNoRegistrationNeeded(affiliate: Affiliate?) {
        VelvatraSDK.velvatraCallback?.onVerificationCodeSuccess(affiliate?.signUpCode)
        finish()
    }

    private fun initEditText() {
        binding.pinView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The check fires only when the length is exactly 5. Typing a sixth character does
                // nothing, and deleting one character and retyping it fires a new check. blockUI
                // runs before the request, and the matching showUI comes from the error or success
                // handling of affiliateCodeResponse.
                if (s.toString().length == 5) {
                    blockUI()
                    codeViewModel.checkAffiliateCode(s.toString())
                }
            }
        })
    }

    private fun initTermsCheckbox() {
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Cancels the TextView's own pending click or long-press, so that only the span
                // reacts to the tap.
                widget.cancelPendingInputEvents()
                // The URL configured in the SDK is preferred whenever it is non-empty, and the
                // bundled string resource is the fallback.
                val url = if (!VelvatraSDK.getVelvatraTermsUrl().isNullOrEmpty()) {
                    VelvatraSDK.getVelvatraTermsUrl()
                } else {
                    getString(R.string.velvatra_terms_url)
                }
                WebViewActivity.startActivity(
                    this@AuthActivity,
                    url!!
                )
            }

            // Keeps the default link styling from the superclass, then forces the underline on.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
            }
        }

        // Both spans cover the whole phrase, from 0 to its length, so the entire terms text is
        // coloured and clickable.
        val termsSpannable = SpannableString(getString(R.string.velvatra_terms_and_conditions))
        termsSpannable.setSpan(
            clickableSpan,
            0,
            termsSpannable.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        termsSpannable.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.velvatraColor)), 0,
            termsSpannable.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // expandTemplate substitutes the spannable for the ^1 placeholder in the GDPR body text
        // and keeps its spans intact.
        val spanned = TextUtils.expandTemplate(
            getString(R.string.velvatra_gdpr_body_short),
            termsSpannable
        )

        binding.tvTerms.text = spanned
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpan.
        binding.tvTerms.movementMethod = LinkMovementMethod.getInstance()
    }


    override fun initViews() {
        contentCode = binding.contentCodeInput
        contentSignUp = binding.contentSignUp
        contentIdle = binding.contentIdle
    }

    /**
     * Every result is forwarded unfiltered, including those from activities this screen starts for
     * a result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        authViewModel.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The keyboard is hidden on both pause and resume, and only resetPinView shows it again
     * explicitly.
     */
    override fun onPause() {
        super.onPause()
        hideKeyboard()
    }

    override fun onResume() {
        super.onResume()
        hideKeyboard()
    }

    private fun openUpdateDetailsActivity() {
        UpdateUserDetailsActivity.startActivityForResult(this)
    }

    /**
     * setText("") triggers the TextWatcher with a length of 0, so no code check is fired.
     * INVISIBLE keeps the status icon's space, so the layout does not shift.
     */
    private fun resetPinView() {
        binding.pinView.setText("")
        binding.pinView.requestFocus()
        binding.checkAffiliateTokenImg.visibility = View.INVISIBLE
        showSoftKeyboard(binding.pinView)
    }

    /**
     * Starting state: the idle panel is shown, the change-token link is visible and the
     * continue-without-token link is hidden.
     */
    override fun setDefaultViewsBehaviour() {
        binding.tvChangeAffiliateToken.visibility = View.VISIBLE
        binding.tvContinueWithoutAnAffiliateToken.visibility = View.GONE
        showIdleContent()
    }

    /**
     * The binding is inflated here and must exist before initViews and every listener that uses
     * it.
     */
    override fun setRootView(): View {
        binding = ActivityAuthBinding.inflate(layoutInflater)
        return binding.root
    }


    /**
     * Each click only notifies a view model. Any UI change comes back through the observers in the
     * two subscribe methods.
     */
    override fun setViewsClickListener() {
        binding.frameReset.setOnClickListener {
            codeViewModel.resetPinView()
        }

        binding.twitterContainer.setOnClickListener {
            authViewModel.doOnTwitterAuth()
        }

        binding.facebookContainer.setOnClickListener {
            authViewModel.doOnFacebookAuth()
        }

        binding.tvContinueWithoutAnAffiliateToken.setOnClickListener {
            codeViewModel.continueWithoutAnAffiliateTokenClicked()
        }

        binding.tvChangeAffiliateToken.setOnClickListener {
            codeViewModel.changeAffiliateTokenClicked()
        }

        binding.anonymousContainer.setOnClickListener {
            // A guest signs up only after accepting the GDPR terms; declining shows the error. An
            // acceptance stored earlier, by the host's config or a guest's agreement, is not asked again.
            if (PrefsProvider(applicationContext).isAcceptedGDPR()) {
                authViewModel.doOnGuestAuth()
                return@setOnClickListener
            }
            // Called only when no stored GDPR acceptance exists. Granting starts guest auth, and
            // denying makes AuthViewModel emit the GDPRError event shown by showGDPRErrorDialog.
            showGDPRDialog(object : IGDPRCallback {
                override fun onPermissionsGranted() {
                    authViewModel.doOnGuestAuth()
                }

                override fun onPermissionsDenied() {
                    authViewModel.sendGDPRErrorEvent()
                }
            })
        }

    }

    /**
     * Clears anything left from a previous affiliate, meaning the name, logo and title, before
     * resetPinView empties the field and raises the keyboard.
     */
    private fun showAffiliateCodeContent() {
        SnappLog.log("AuthActivity-> showAffiliateCodeContent")
        contentCode.visibility = View.VISIBLE
        contentSignUp.visibility = View.GONE
        contentIdle.visibility = View.GONE
        binding.tvAffiliateName.text = ""
        binding.imgAffiliateLogo.setImageResource(R.drawable.ic_affiliate_key)
        binding.tvPinCodeTitle.setText(R.string.velvatra_enter_your_affiliate_token)
        binding.pinView.requestFocus()
        resetPinView()
    }

    /**
     * A null affiliate gives an empty name. The logo URL is passed through as it is, so null
     * handling rests with GlideHelper.
     */
    private fun showAffiliateData(affiliate: Affiliate?) {
        GlideHelper.loadImageCenterCropWithGlide(
            this,
            binding.imgAffiliateLogo,
            affiliate?.logoUrl
        )
        binding.tvAffiliateName.text = affiliate?.name ?: ""
    }

    private fun showGDPRErrorDialog() {
        showErrorAlertDialog(
            getString(R.string.velvatra_error_dialog_message_gdpr_not_accepted),
            null
        )
    }

    private fun showIdleContent() {
        SnappLog.log("AuthActivity-> showIdleContent")
        contentCode.visibility = View.GONE
        contentSignUp.visibility = View.GONE
        contentIdle.visibility = View.VISIBLE
    }

    /**
     * Maps the view model's loading flag directly onto blockUI or showUI.
     */
    private fun showLoading(isLoading: Boolean) {
        if (isLoading) {
            blockUI()
        } else {
            showUI()
        }
    }

    /**
     * Only the panel's direct children are enabled or disabled, and views nested deeper keep their
     * own state.
     */
    private fun showSignUpContent(buttonsEnabled: Boolean) {
        SnappLog.log("AuthActivity-> showSignUpContent")
        contentCode.visibility = View.GONE
        contentSignUp.visibility = View.VISIBLE
        contentIdle.visibility = View.GONE
        contentSignUp.children.forEach {
            it.isEnabled = buttonsEnabled
        }
    }

    /**
     * Runs Firebase's provider sign-in flow for "twitter.com" from this activity. Both the outcome
     * and the error are handed to AuthViewModel, which reports back through twitterAuthResponse.
     */
    private fun startTwitterAuth() {
        SnappLog.log("AuthActivity-> startTwitterAuth-> starting point")
        val provider = OAuthProvider.newBuilder("twitter.com", firebaseAuth)
        firebaseAuth
            .startActivityForSignInWithProvider(this, provider.build())
            .addOnSuccessListener {
                SnappLog.log("AuthActivity-> startTwitterAuth-> addOnSuccessListener")
                authViewModel.onTwitterSignInProviderSuccess(it)
            }
            .addOnFailureListener {
                SnappLog.log("AuthActivity->startTwitterAuth-> addOnFailureListener-> e: $it")
                authViewModel.onTwitterSignInProviderFailure(it)
            }
    }

    /**
     * Mixes flows collected with collectLatestLifecycleFlow and LiveData observers, all tied to
     * this activity's lifecycle.
     */
    private fun subscribeToAuthViewModel() {
        SnappLog.log("AuthActivity-> subscribeToAuthViewModel starting point ")
        collectLatestLifecycleFlow(this@AuthActivity, authViewModel.authEvent) { authEvent ->
            when (authEvent) {
                is AuthEvent.GDPRError -> {
                    showGDPRErrorDialog()
                }

                is AuthEvent.GuestReporterOption -> {
                    checkViewsBehaviourByVelvatraInit(authEvent)
                }

                is AuthEvent.FacebookButtonVisibility -> {
                    binding.facebookContainer.visibility =
                        if (authEvent.isVisible) View.VISIBLE else View.GONE
                }

                // This event closes the screen without calling any SDK callback.
                AuthEvent.UpdateDetailsRequestCode -> {
                    finish()
                }

                is AuthEvent.XButtonVisibility -> {
                    binding.twitterContainer.visibility =
                        if (authEvent.isVisible) View.VISIBLE else View.GONE
                }

                AuthEvent.StartTwitterAuth -> {
                    startTwitterAuth()
                }

                AuthEvent.DismissLoading -> {
                    showUI()
                }

                AuthEvent.ShowLoading -> {
                    blockUI()
                }

                is AuthEvent.ShowErrorDialog -> {
                    showErrorAlertDialog(
                        authEvent.message,
                        null
                    )
                }
            }
        }

        // The emitted value is ignored: any emission starts the Facebook login asking for the
        // email and public_profile permissions.
        authViewModel.facebookAuth.observe(this) {
            LoginManager.getInstance().logInWithReadPermissions(
                this@AuthActivity, listOf(
                    "email", "public_profile"
                )
            )
        }

        collectLatestLifecycleFlow(
            this@AuthActivity,
            authViewModel.twitterAuthResponse
        ) { twitterAuthResponse ->
            if (twitterAuthResponse == null) return@collectLatestLifecycleFlow
            SnappLog.log("AuthActivity-> subscribeToAuthViewModel-> twitterAuthResponse: ${twitterAuthResponse.javaClass.simpleName}")
            when (twitterAuthResponse) {
                is ResultItem.Failure -> {
                    showUI()
                    showErrorAlertDialog(twitterAuthResponse.errorMessage, null)
                }
                is ResultItem.Loading -> {
                    blockUI()
                }
                is ResultItem.NetworkError -> {
                    showUI()
                    // The retry button repeats the whole Twitter flow through doOnTwitterAuth.
                    showNetworkDialog { authViewModel.doOnTwitterAuth() }
                }
                is ResultItem.Success -> {
                    showUI()
                    // Success is handed to CodeViewModel instead of finishing here. The activity
                    // closes when onSuccessSignUp emits and handleSuccessAndFinishActivity runs.
                    codeViewModel.doOnSuccessSignUp("twitter")
                }
            }
        }

        authViewModel.facebookAuthResponse.observe(this@AuthActivity) {
            it ?: return@observe
            when (it) {
                is ResultItem.Failure -> {
                    showUI()
                    showErrorAlertDialog(it.errorMessage, null)
                }
                is ResultItem.Loading -> {
                    blockUI()
                }
                is ResultItem.NetworkError -> {
                    showUI()
                    showNetworkDialog { authViewModel.doOnFacebookAuth() }
                }
                is ResultItem.Success -> {
                    showUI()
                    codeViewModel.doOnSuccessSignUp("facebook")
                }
            }
        }

        // showUI runs for every emission, including null, but the dialog appears only for a
        // non-null error.
        authViewModel.facebookLoginError.observe(this@AuthActivity) {
            showUI()
            it?.let {
                showErrorAlertDialog(it.message, null)
            }
        }

        // Unlike the other responses, success does not call showUI here. The block is lifted in
        // doOnGuestUserSignUpSuccess once onGuestUserSignUpSuccess emits.
        authViewModel.guestAuthRegistrationResponse.observe(this@AuthActivity) {
            when (it) {
                is ResultItem.Failure -> {
                    showUI()
                    showErrorAlertDialog(it.errorMessage, null)
                }
                is ResultItem.Loading -> {
                    blockUI()
                }
                is ResultItem.NetworkError -> {
                    showUI()
                    showNetworkDialog { authViewModel.doOnGuestAuth() }
                }
                is ResultItem.Success -> {
                    codeViewModel.doOnGuestUserSignUpSuccess()
                }
            }
        }

        codeViewModel.onGuestUserSignUpSuccess.observe(this) {
            doOnGuestUserSignUpSuccess()
        }


        // Panel switching is driven entirely by these CodeViewModel events, and
        // ShowLoginOptionsContainer also carries whether the sign-up buttons are enabled.
        collectLatestLifecycleFlow(this@AuthActivity, codeViewModel.codeEvent) { codeEvent ->
            when (codeEvent) {
                is CodeEvent.ShowIdleContainer -> {
                    showIdleContent()
                }
                is CodeEvent.ShowAffiliateCodeContainer -> {
                    showAffiliateCodeContent()
                }
                is CodeEvent.ShowLoginOptionsContainer -> {
                    showSignUpContent(codeEvent.isButtonsEnabled)
                }
                CodeEvent.HideChangeAffiliateCodeTextView -> {
                    binding.tvChangeAffiliateToken.visibility = View.GONE
                }
            }

        }

    }

    /**
     * The secret is read once here and reused by both page-setup calls, including the network
     * retry. Sign-in is started before the observers attach, and LiveData still delivers the
     * latest value once they do.
     */
    override fun subscribeToViewModel() {

        val secret = PrefsProvider(applicationContext).getAffiliateSecret()
        SnappLog.log("AuthActivity-> subscribeToViewModel: starting point")
        authViewModel.signInWithCustomToken()
        authViewModel.checkViewsBehaviourByVelvatraInit()

        authViewModel.signInWithCustomTokenResponse.observe(this) {
            SnappLog.log("AuthActivity: signInWithCustomTokenResponse: $it")
            when (it) {
                is ResultItem.Failure -> {
                    showUI()
                    Log.d(TAG, "affiliateCodeResponse ResultItem.Failure ")
                }
                is ResultItem.Loading -> {}
                is ResultItem.NetworkError -> {
                    showUI()
                    Log.d(TAG, "affiliateCodeResponse ResultItem.NetworkError ")
                    showNetworkDialog { authViewModel.signInWithCustomToken() }
                }
                is ResultItem.Success -> {
                    // The affiliate page setup waits for custom-token sign-in to succeed, and it
                    // runs again on every later Success emission.
                    codeViewModel.setPageBehaviourByBundle(
                        affiliateSignUpCode,
                        affiliateId,
                        secret,
                        applicationContext
                    )
                }
                null -> {}
            }
        }
        codeViewModel.onShowLoading.observe(this) {
            showLoading(it)
        }

        codeViewModel.affiliateCodeResponse.observe(this) {
            when (it) {
                is ResultItem.Failure -> {
                    showUI()
                    // A null message is passed, so onVerificationCodeError receives null for every
                    // failure reported through this path.
                    doOnAffiliateCodeError(null)
                    Log.d(TAG, "affiliateCodeResponse ResultItem.Failure ")
                }
                is ResultItem.Loading -> {}
                is ResultItem.NetworkError -> {
                    showUI()
                    Log.d(TAG, "affiliateCodeResponse ResultItem.NetworkError ")
                    // The retry re-runs the whole page setup from the bundle values rather than
                    // re-checking the typed pin code.
                    showNetworkDialog {
                        codeViewModel.setPageBehaviourByBundle(
                            affiliateSignUpCode,
                            affiliateId,
                            secret,
                            applicationContext
                        )
                    }
                }
                is ResultItem.Success -> {
                    // The success handling runs before showUI, so the correct-code GUI and the
                    // data storage are triggered while the UI is still blocked.
                    doOnAffiliateCodeSuccess(it.data)
                    showUI()
                }
                null -> {}
            }
        }

        codeViewModel.resetPinView.observe(this) {
            resetPinView()
        }

        // Reached when CodeViewModel decides no registration is needed, and it closes the screen
        // with only the verification callback.
        codeViewModel.onHandleSuccessAndFinishActivity.observe(this) {
            handleSuccessAndFinishActivityNoRegistrationNeeded(it)
        }

        codeViewModel.onAffiliateDataReceived.observe(this) {
            showAffiliateData(it)
        }
        codeViewModel.onCodeSuccessGui.observe(this) {
            doOnCodeSuccessGui()
        }
        // The emitted value becomes the provider name passed to onUserSignUpSuccess.
        codeViewModel.onSuccessSignUp.observe(this) {
            handleSuccessAndFinishActivity(it)
        }
        codeViewModel.openUpdateDetailsActivity.observe(this) {
            openUpdateDetailsActivity()
        }
        codeViewModel.onHideKeyboard.observe(this) {
            hideKeyboard()
        }
    }

}
