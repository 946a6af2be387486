/*
 * Holds the SDK's host-app settings and session flags, exposed as a singleton facade. Most getters
 * and setters pass straight through to prefsProvider, which comes from BaseRepository. Whether a
 * user counts as logged in depends on two things: a signed-in Firebase user from firebaseUtil and
 * a stored registration flag. Login work is handed to AuthRepository. Logout clears the stored
 * reporter state, the push token, location and the auth session, then passes control either to
 * VelvatraSDK.launch() or only to the host callback.
 */
package tv.velvatra.lib.repository

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.facebook.AccessToken
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.google.firebase.messaging.FirebaseMessaging

import io.sentry.Sentry

import kotlinx.coroutines.launch

import tv.velvatra.lib.VelvatraSDK
import tv.velvatra.lib.managers.DynamicLinkManager
import tv.velvatra.lib.managers.VelvatraLocationManager
import tv.velvatra.lib.managers.VelvatraSDKInternal
import tv.velvatra.lib.pojos.CustomLoginData
import tv.velvatra.lib.util.Constants
import tv.velvatra.stream.firebase.utils.SnappLog

/**
 * The constructor is private, so instances come only from getInstance in the companion object.
 */
class VelvatraRepository private constructor(context: Context) : BaseRepository(context) {
    private val authRepository = AuthRepository.getInstance(context)

    /**
     * Runs at the end of both branches of logout(). The SDK relaunches unless the host has said it
     * handles logout itself. The host callback, if one is set, is called in both cases.
     */
    private fun continueLogout() {
        SnappLog.log("$TAG-> continueLogout")
        if (!isLogoutHandlesByHost()) VelvatraSDK.launch()
        VelvatraSDK.velvatraCallback?.onLogout()
    }

    fun checkForDynamicLinks(intent: Intent?, activity: Activity) {
        SnappLog.log("$TAG-> createFromDynamicLink-> Starting point")
        // A null intent returns here, after the starting log line, so neither the extras nor the
        // Firebase lookup are touched.
        intent ?: return

        val affiliateCode = intent.getStringExtra(Constants.DYNAMIC_LINK_AFFILIATE_CODE)
        val affiliateId = intent.getStringExtra(Constants.DYNAMIC_LINK_AFFILIATE_ID)
        val eventId = intent.getStringExtra(Constants.DYNAMIC_LINK_EVENT_ID)
        // Only extras that are present are passed on. An absent extra makes no call, so
        // DynamicLinkManager is left as it was for that value.
        affiliateCode?.let { DynamicLinkManager.setAffiliateCode(it) }
        affiliateId?.let { DynamicLinkManager.setAffiliateId(it) }
        eventId?.let { DynamicLinkManager.setEventId(it) }
        SnappLog.log("$TAG-> checkForDynamicLinks-> Got link params : $affiliateCode $affiliateId $eventId")

        // The success result is not read here; only failures are logged. Both listeners are bound
        // to the activity, so Play services drops them when that activity stops.
        firebaseDynamicLinks.getDynamicLink(intent)
                .addOnSuccessListener(activity) { data: PendingDynamicLinkData? -> }
                .addOnFailureListener(activity) { e ->
                    SnappLog.log("$TAG-> checkForDynamicLinks-> Failure: " + e.message) }
    }

    fun customLogin(customData : CustomLoginData) {
        SnappLog.log("$TAG-> customLogin-> customData: $customData")
        // The flow is collected in the SDK's own scope, so this method returns at once. Each
        // emitted state is only logged.
        VelvatraSDKInternal.getVelvatraScope().launch {
            authRepository.customLogin(customData).collect { state ->
                SnappLog.log("$TAG-> customLogin-> collector: $state")
            }
        }
    }

    fun disableLogoutFunctionality(disableLogoutFunctionality : Boolean) {
        prefsProvider.putDisableLogoutFunctionality(disableLogoutFunctionality)
    }


    /**
     * The value given to firebaseUtil is the inverse of the stored preference. Here the preference
     * is false and true is passed; enableNotifications() does the reverse.
     */
    fun disableNotifications() {
        prefsProvider.setNotificationEnabled(false)
        firebaseUtil.setNotificationStatus(true)
    }

    fun enableNotifications() {
        prefsProvider.setNotificationEnabled(true)
        firebaseUtil.setNotificationStatus(false)
    }

    fun getAffiliateCode(): String? = prefsProvider.affiliateCode
    fun getAffiliateId(): String? {
        SnappLog.log("$TAG-> getAffiliateId : ${prefsProvider.affiliateId}")
        return prefsProvider.affiliateId
    }
    fun getAffiliateName(): String? {
        SnappLog.log("$TAG-> getAffiliateName : ${prefsProvider.affiliateName}")
        return prefsProvider.affiliateName
    }
    suspend fun getApiKeys() : Map<String, Any> = firebaseUtil.getApiKeys()
    fun getCustomerSupportEmail() : String? = prefsProvider.customerSupportEmail
    /**
     * Returns null when no Firebase user is signed in.
     */
    fun getReporterId(): String? = getVelvatraUser()?.uid
    fun getReporterImageUrl() : String? = prefsProvider.currentUserPhotoUrl
    fun getReporterName(): String? = prefsProvider.currentReporterName
    fun getVelvatraTermsUrl() : String? = prefsProvider.velvatraTermsUrl
    fun getVelvatraUser(): FirebaseUser? = firebaseUtil.currentUser
    fun getTutorialVideoUrl(): String? = prefsProvider.tutorialVideoUrl
    fun isAllowVelvatraDismissal(): Boolean = prefsProvider.isAllowVelvatraDismissal
    /**
     * This overload is the setter; the no-argument overload below reads the same preference.
     */
    fun isAnonymousBroadcastEnable(anonymousBroadcastEnable: Boolean){
        prefsProvider.isAnonymousBroadcastEnable = anonymousBroadcastEnable
    }
    fun isAnonymousBroadcastEnable() = prefsProvider.isAnonymousBroadcastEnable
    fun isDisableBackgroundLocationRequest(): Boolean = prefsProvider.isDisableBackgroundLocationRequest
    fun isFacebookLoginEnabled(): Boolean = prefsProvider.isFacebookLoginEnabled
    fun isFinishedLoginFlow(): Boolean = prefsProvider.isFinishedLoginFlow
    fun isLogoutHandlesByHost() = prefsProvider.isLogoutHandlesByHost
    /**
     * Both conditions must hold. A Firebase user whose registration flag is false, as logout()
     * leaves it, counts as not logged in.
     */
    fun isVelvatraUserLogin(): Boolean = getVelvatraUser() != null && prefsProvider.currentReporterIsRegister
    fun isXLoginEnabled(): Boolean = prefsProvider.isXLoginEnabled

    fun logout() {
        getVelvatraUser()?.also {
            // This and every step below run only while a Firebase user exists. They come before
            // firebaseAuth.signOut(), so getVelvatraUser() is still non-null while they run.
            authRepository.clearReporterDataAfterLogout()
            getVelvatraFirebase().get(FirebaseMessaging::class.java).deleteToken()
            prefsProvider.putCurrentReporterRegister(false)
            prefsProvider.putCurrentReporterName(null)
            prefsProvider.putCurrentUserPhotoUrl(null)
            // Resets the per-user preferences to their logged-out defaults: notifications and
            // anonymous broadcast on, guest status, GDPR acceptance and the finished-login flag
            // off.
            prefsProvider.setNotificationEnabled(true)
            prefsProvider.isGuestReporter = false
            prefsProvider.isAnonymousBroadcastEnable = true
            prefsProvider.setAcceptedGDPR(false)
            prefsProvider.setFinishedLoginFlow(false)
            firebaseUtil.removeCurrentGeoFireLocation()
            // Clears any Facebook login token, so a later Facebook login starts fresh.
            AccessToken.setCurrentAccessToken(null)
            VelvatraLocationManager.cancelLocationServices()
            firebaseAuth.signOut()

            // Removes the user from Sentry's scope, so later events carry no user.
            Sentry.configureScope{ scope -> scope.user = null }
            // For example, calling logout() with no signed-in user skips every cleanup step and
            // goes straight to continueLogout().
            continueLogout()
        } ?: continueLogout()

    }

    fun setAcceptedGDPR() {
        prefsProvider.setAcceptedGDPR(true)
    }

    fun setAffiliateCode(affiliateCode: String?) {
        prefsProvider.putAffiliateCode(affiliateCode)
    }

    fun setAffiliateId(affiliateId: String?) {
        SnappLog.log("$TAG-> setAffiliateId : $affiliateId")
        // A null or "" id is ignored and the earlier stored id is kept. setAffiliateCode, by
        // contrast, stores null as well.
        if (!affiliateId.isNullOrEmpty()) {
            prefsProvider.putAffiliateId(affiliateId)
        }
    }

    fun setAffiliateName(affiliateName: String?) {
        SnappLog.log("$TAG-> setAffiliateName : $affiliateName")
        // Only null is ignored here; an empty name is still stored.
        affiliateName?.let {
            prefsProvider.putAffiliateName(it)
        }
    }

    fun setAffiliateSecret(affiliateSecret: String) {
        prefsProvider.putAffiliateSecret(affiliateSecret)
    }

    fun setAllowVelvatraDismissal(allowVelvatraDismissal : Boolean) {
        prefsProvider.putAllowVelvatraDismissal(allowVelvatraDismissal)
    }

    fun setCustomerSupportEmail(customerSupportEmail : String?){
        prefsProvider.putCustomerSupportEmail(customerSupportEmail)
    }

    fun setDisableBackgroundLocationRequest(disableBackgroundLocationRequest: Boolean) {
       prefsProvider.putDisableBackgroundLocationRequest(disableBackgroundLocationRequest)
    }

    fun setFacebookLoginEnabled(isFacebookLoginEnabled: Boolean) {
        prefsProvider.setFacebookLoginEnabled(isFacebookLoginEnabled)
    }

    fun setLogoutHandlesByHost(logoutHandlesByHost: Boolean) {
        prefsProvider.putLogoutHandlesByHost(logoutHandlesByHost)
    }

    fun setVelvatraTermsUrl(velvatraTermsUrl : String?){
        prefsProvider.putVelvatraTermsUrl(velvatraTermsUrl)
    }

    fun setVideoTutorialUrl(videoTutorialUrl: String?) {
        prefsProvider.putTutorialVideoUrl(videoTutorialUrl)
    }

    fun setXLoginEnabled(isXLoginEnabled: Boolean) {
        prefsProvider.setXLoginEnabled(isXLoginEnabled)
    }

    fun updateUserLastInteractionTimestampIfPossible() {
        // The timestamp is sent only when isVelvatraUserLogin() holds, so a signed-in but
        // unregistered user is skipped.
        if (isVelvatraUserLogin()) {
            authRepository.updateLastInteractionTimestamp()
        }
    }

    companion object {
        private const val TAG = "VelvatraRepository"

        /**
         * Stays null until the first getInstance call.
         */
        private var instance: VelvatraRepository? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): VelvatraRepository {
            // @Synchronized keeps two threads from each building an instance. Only the first
            // caller's application context is used; contexts passed on later calls are ignored.
            if (instance == null) {
                instance = VelvatraRepository(context = context.applicationContext)
            }

            return instance!!
        }
    }
}
