/*
 * Provides the host app's single entry point to the SDK. Most methods run
 * VelvatraSDKInternal.checkIfVelvatraInitProperly(), fetch the repository from
 * VelvatraSDKInternal, forward the call and return null when no repository exists. init() checks
 * the config, initialises the internal layer, stores the host callback and copies each config
 * setting into the repository, so it must come before the checked methods. The push, token and
 * Context-taking login and logout entry points instead initialise from a Context alone, so they
 * work without init(). launch() and openMapActivity() choose between the splash, auth and map
 * activities by login state.
 */
package tv.velvatra.lib

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.google.firebase.auth.FirebaseUser
import com.google.firebase.messaging.RemoteMessage

import tv.velvatra.lib.helpers.NotificationHelper
import tv.velvatra.lib.managers.VelvatraSDKInternal
import tv.velvatra.lib.mapApp.di.application.AppInjector
import tv.velvatra.lib.mapApp.presentation.map.view.MapsActivity
import tv.velvatra.lib.pojos.CustomLoginData
import tv.velvatra.lib.sharedPrefs.PrefsProvider
import tv.velvatra.lib.ui.activities.AuthActivity
import tv.velvatra.lib.ui.activities.SplashActivity
import tv.velvatra.stream.firebase.utils.SnappLog

object VelvatraSDK {
    private const val TAG = "VelvatraSDK"


    /**
     * Does nothing if the internal layer has no application context. The injector component is
     * built from that context before MapsActivity starts. FLAG_ACTIVITY_NEW_TASK is required
     * because the activity is started from a non-Activity context.
     */
    private fun openMapActivityIntent() {
        VelvatraSDKInternal.getApplicationContext()?.let {
            AppInjector.buildComponent(it)
            val intent = Intent(it, MapsActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            it.startActivity(intent)
        }
    }

    fun checkForDynamicLinks(intent: Intent?, activity: Activity) {
        VelvatraSDKInternal.checkIfVelvatraInitProperly()
        val velvatraRepository = VelvatraSDKInternal.getVelvatraRepository()
        velvatraRepository?.checkForDynamicLinks(intent, activity)
    }

    /**
     * The affiliate code is read from the internal layer at call time, so setAffiliateCode() must
     * run first to take effect here. With launchAfterLogin true, the login data is handed to the
     * splash activity as TYPE_CUSTOM_LOGIN. Otherwise the repository logs in directly, and nothing
     * happens if the repository is null.
     */
    fun customLogin(displayName: String, imageUrl: String? = null, email: String? = null, launchAfterLogin: Boolean = false) {
        VelvatraSDKInternal.checkIfVelvatraInitProperly()
        val customLoginData = CustomLoginData(displayName, imageUrl, email, launchAfterLogin, VelvatraSDKInternal.getAffiliateCode())
        if (launchAfterLogin) {
            VelvatraSDKInternal.openSplashActivity(SplashActivity.TYPE_CUSTOM_LOGIN, customLoginData)
        } else {
            val velvatraRepository = VelvatraSDKInternal.getVelvatraRepository()
            velvatraRepository?.customLogin(customLoginData)
        }
    }

    fun disableNotifications() {
        VelvatraSDKInternal.checkIfVelvatraInitProperly()
        val velvatraRepository = VelvatraSDKInternal.getVelvatraRepository()
        velvatraRepository?.disableNotifications()
    }

    fun enableNotifications() {
        VelvatraSDKInternal.checkIfVelvatraInitProperly()
        val velvatraRepository = VelvatraSDKInternal.getVelvatraRepository()
        velvatraRepository?.enableNotifications()
    }

    /**
     * This getter and the ones below share one pattern: they throw through the init check when
     * setup is incomplete, and return null when no repository exists.
     */
    fun getAffiliateId(): String? {
        VelvatraSDKInternal.checkIfVelvatraInitProperly()
        val velvatraRepository = VelvatraSDKInternal.getVelvatraRepository()
        return velvatraRepository?.getAffiliateId()
    }

    fun getAffiliateName(): String? {
        VelvatraSDKInternal.checkIfVelvatraInitProperly()
        val velvatraRepository = VelvatraSDKInternal.getVelvatraRepository()
        return velvatraRepository?.getAffiliateName()
    }

    fun getCustomerSupportEmail(): String? {
        VelvatraSDKInternal.checkIfVelvatraInitProperly()
        val velvatraRepository = VelvatraSDKInternal.getVelvatraRepository()
        return velvatraRepository?.getCustomerSupportEmail()
    }

    fun getVelvatraTermsUrl(): String? {
        VelvatraSDKInternal.checkIfVelvatraInitProperly()
        val velvatraRepository = VelvatraSDKInternal.getVelvatraRepository()
        return velvatraRepository?.getVelvatraTermsUrl()
    }
    fun getVelvatraUser(): FirebaseUser? {
        VelvatraSDKInternal.checkIfVelvatraInitProperly()
        val velvatraRepository = VelvatraSDKInternal.getVelvatraRepository()
        return velvatraRepository?.getVelvatraUser()
    }

    fun getTutorialVideoUrl(): String? {
        VelvatraSDKInternal.checkIfVelvatraInitProperly()
        val velvatraRepository = VelvatraSDKInternal.getVelvatraRepository()
        return velvatraRepository?.getTutorialVideoUrl()
    }

    /**
     * The login check uses the Context overload, which initialises from the context on its own.
     * Pushes for users who are not logged in are only logged and dropped. Context-only
     * initialisation runs again if isVelvatraInitSuccess() is still false before
     * NotificationHelper handles the message.
     */
    fun handleVelvatraPush(context: Context, remoteMessage: RemoteMessage) {
        if (isVelvatraUserLogin(context)) {
            SnappLog.log("$TAG: handleVelvatraPush USER LOGIN")

            if(!isVelvatraInitSuccess()){
                VelvatraSDKInternal.initVelvatraWithContextOnly(context)
            }
            NotificationHelper.handleVelvatraPush(context, remoteMessage)
        } else {
            SnappLog.log("$TAG: handleVelvatraPush USER NOT LOGIN")
        }
    }

    /**
     * Assigned only in init(), and only after internal initialisation succeeds, so it stays null
     * if that step throws or the host passes no callback.
     */
    var velvatraCallback: IVelvatraCallback? = null
        private set

    /**
     * Init the sdk
     */
    @Throws(RuntimeException::class)
    fun init(applicationContext: Context, velvatraConfig: VelvatraConfig, velvatraCallback: IVelvatraCallback? = null) {

        // Checked before any initialisation, so a config with guest, X and Facebook login all
        // disabled leaves the SDK untouched. This is the only exception init() lets escape.
        if (!velvatraConfig.isGuestLoginEnable() && !velvatraConfig.isXLoginEnabled() && !velvatraConfig.isFacebookLoginEnabled()) {
            throw RuntimeException("Velvatra init error - must provide at least 1 login method")
        }

        // Any failure from here on is logged and swallowed, so init() returns normally.
        // isVelvatraInitSuccess() reports the result.
        try {
            VelvatraSDKInternal.initVelvatraWithContextOnly(applicationContext)

            val velvatraRepository = VelvatraSDKInternal.getVelvatraRepository()
            this.velvatraCallback = velvatraCallback
            // GDPR acceptance is only ever set here, never cleared. A config reporting false
            // leaves any earlier stored acceptance as it was.
            if (velvatraConfig.getHasAcceptedGDPR() && velvatraRepository != null) {
                velvatraRepository.setAcceptedGDPR()
            }

            // Skipped entirely when no repository exists. The guest-login flag becomes the
            // anonymous-broadcast setting, which later lets openMapActivity() open the map without
            // a logged-in user.
            velvatraRepository?.let {
                it.updateUserLastInteractionTimestampIfPossible()
                it.isAnonymousBroadcastEnable(velvatraConfig.isGuestLoginEnable())
                it.setAffiliateSecret(velvatraConfig.getAffiliateSecret())
                it.setAffiliateCode(velvatraConfig.getAffiliateCode())
                it.setLogoutHandlesByHost(velvatraConfig.isLogoutHandlesByHost())
                it.setDisableBackgroundLocationRequest(velvatraConfig.getDisableBackgroundLocationRequest())
                it.setAllowVelvatraDismissal(velvatraConfig.getAllowVelvatraDismissal())
                it.disableLogoutFunctionality(velvatraConfig.getDisableLogoutFunctionality())
                it.setVelvatraTermsUrl(velvatraConfig.getVelvatraTermsUrl())
                it.setCustomerSupportEmail(velvatraConfig.getCustomerSupportEmail())
                it.setVideoTutorialUrl(velvatraConfig.getTutorialVideoUrl())
                it.setFacebookLoginEnabled(velvatraConfig.isFacebookLoginEnabled())
                it.setXLoginEnabled(velvatraConfig.isXLoginEnabled())
            }

        } catch (e: Exception) {
            SnappLog.log("$TAG-> INIT ERROR: ${e.message} ")
        }

    }

    /**
     * Reads the stored flag directly through PrefsProvider with the given context, without any
     * init check, so it can be called before init().
     */
    fun isNotificationsEnabled(context: Context): Boolean {
        val prefsProvider = PrefsProvider(context)
        return prefsProvider.isNotificationsEnabled()
    }

    /**
     * True only when both the application context and the repository are non-null. It never
     * throws, unlike the checked methods.
     */
    fun isVelvatraInitSuccess(): Boolean {
        val applicationContext = VelvatraSDKInternal.getApplicationContext()
        val velvatraRepository = VelvatraSDKInternal.getVelvatraRepository()
        return applicationContext != null && velvatraRepository != null
    }

    fun isVelvatraPush(remoteMessage: RemoteMessage): Boolean {
        return NotificationHelper.isVelvatraPush(remoteMessage)
    }

    /**
     * If the repository is null after the init check, the !! throws NullPointerException instead
     * of returning false.
     */
    fun isVelvatraUserLogin(): Boolean {
        VelvatraSDKInternal.checkIfVelvatraInitProperly()
        val velvatraRepository = VelvatraSDKInternal.getVelvatraRepository()
        return velvatraRepository?.isVelvatraUserLogin()!!
    }

    /**
     * Opens the velvatra splash activity if a user is logged in, otherwise opens the auth activity
     */
    fun launch() {
        SnappLog.log("$TAG-> launch ")
        VelvatraSDKInternal.checkIfVelvatraInitProperly()
        if (isVelvatraUserLogin()) {
            SnappLog.log("$TAG->launch->  USER IS SET ")
            VelvatraSDKInternal.openSplashActivity()
        } else {
            SnappLog.log("$TAG->launch->  openAuthActivity")
            openAuthActivity()
        }
    }

    fun logout(context: Context) {

        // Initialises from the context first, so logout works without init(). Settings from
        // VelvatraConfig are not applied on this path.
        VelvatraSDKInternal.initVelvatraWithContextOnly(context.applicationContext)
        // Uses the Context overload of getVelvatraRepository, so the repository is looked up with
        // the caller's context.
        val velvatraRepository = VelvatraSDKInternal.getVelvatraRepository(context)
        velvatraRepository?.logout()
    }

    fun openAuthActivity() {
        VelvatraSDKInternal.checkIfVelvatraInitProperly()
        // The !! relies on the init check above having ensured an application context exists.
        val applicationContext = VelvatraSDKInternal.getApplicationContext()!!
        AuthActivity.startActivity(applicationContext, VelvatraSDKInternal.getAffiliateCode())
    }

    fun openLicensesWeb(context: Context) {
        VelvatraSDKInternal.openExternalBrowser(context, context.getString(R.string.velvatra_licenses_url))
    }

    fun openMapActivity() {
        SnappLog.log("$TAG-> openMapActivity")
        // Uses didVelvatraSdkInitSuccess() instead of the throwing init check, so calling this
        // before a successful init() only logs and returns.
        if(!VelvatraSDKInternal.didVelvatraSdkInitSuccess()) {
            SnappLog.log("$TAG-> openMapActivity ERROR - VELVATRA DID NOT INIT SUCCESS")
            return
        }

        val velvatraRepository = VelvatraSDKInternal.getVelvatraRepository()!!
        // Anonymous broadcast (guest login in the config) opens the map without a login check.
        // Otherwise logged-in users get the map and everyone else is sent to the auth activity.
        if(velvatraRepository.isAnonymousBroadcastEnable()){
            openMapActivityIntent()
        }
        else if (isVelvatraUserLogin()) {
            SnappLog.log("$TAG-> openMapActivity-> isVelvatraUserLogin TRUE")
            openMapActivityIntent()
        } else {
            SnappLog.log("$TAG-> openMapActivity-> isVelvatraUserLogin FALSE")
            openAuthActivity()
        }
    }

    fun openPrivacyWeb(context: Context) {
        VelvatraSDKInternal.openExternalBrowser(context, context.getString(R.string.velvatra_privacy_url))
    }

    fun openTermsAndAgreementsWeb(context: Context) {
        // Falls back to the bundled terms URL when the config gave none. getVelvatraTermsUrl()
        // also runs the init check.
        val url = getVelvatraTermsUrl() ?: context.getString(R.string.velvatra_terms_url)
        VelvatraSDKInternal.openExternalBrowser(context, url)
    }

    fun processNewToken(context: Context) {
        SnappLog.log("$TAG: processNewToken starting point")

        // The login check already initialises from the context. Only logged-in users get the
        // second initialisation and the data updater service start; otherwise the token event is
        // just logged.
        if (isVelvatraUserLogin(context)) {
            SnappLog.log("$TAG: processNewToken user is login")
            VelvatraSDKInternal.initVelvatraWithContextOnly(context.applicationContext)
            VelvatraSDKInternal.startDataUpdaterService()
        } else {
            SnappLog.log("$TAG: processNewToken user is NOT login")
        }
    }

    /**
     * Stored in the internal layer, where customLogin() and openAuthActivity() read it later.
     * init() separately passes the config's code to the repository.
     */
    fun setAffiliateCode(affiliateCode: String?) {
        VelvatraSDKInternal.setAffiliateCode(affiliateCode)
    }

    /**
     * isForceStart defaults to false and is passed through unchanged; how it is handled is decided
     * inside VelvatraSDKInternal.
     */
    fun startUploadingSpeedTest(context: Context, isForceStart: Boolean = false) {
        VelvatraSDKInternal.startUploadSpeedTest(context, isForceStart)
    }

    /**
     * Routes to the internal layer's older speed-test upload path with the given context, without
     * any init check.
     */
    fun startUploadingSpeedTestOld(context: Context) {
        VelvatraSDKInternal.startUploadSpeedTestOld(context)
    }



    /**
     * Skips the init check and looks the repository up with the given context. It returns null
     * when none is available, so it is usable before init().
     */
    fun getAffiliateId(context: Context?): String? {
        val velvatraRepository = VelvatraSDKInternal.getVelvatraRepository(context)
        return velvatraRepository?.getAffiliateId()
    }



    /**
     * Always re-initialises from the application context first. A repository that is still null
     * then makes the !! throw NullPointerException.
     */
    fun isVelvatraUserLogin(context: Context): Boolean {
        VelvatraSDKInternal.initVelvatraWithContextOnly(context.applicationContext)
        val velvatraRepository = VelvatraSDKInternal.getVelvatraRepository()
        return velvatraRepository?.isVelvatraUserLogin()!!
    }

    /**
     * Requires init(). Unlike logout(context), it does not initialise on its own, and it throws
     * through the !! if the repository is missing.
     */
    fun logout() {
        VelvatraSDKInternal.checkIfVelvatraInitProperly()
        val velvatraRepository = VelvatraSDKInternal.getVelvatraRepository()!!
        velvatraRepository.logout()
    }

}
