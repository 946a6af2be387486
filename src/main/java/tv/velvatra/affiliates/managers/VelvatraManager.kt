/*
 * Builds a VelvatraConfig from the host's resource values and starts the SDK from a given
 * activity. launch reads the settings, initialises the SDK with them and one shared callback
 * object, hands the activity's intent on for dynamic links, and then launches. The callback only
 * logs each SDK event through SnappLog; it keeps no state and changes nothing in the host.
 */
package tv.velvatra.affiliates.managers

import androidx.fragment.app.FragmentActivity
import tv.velvatra.affiliates.R
import tv.velvatra.lib.IVelvatraCallback
import tv.velvatra.lib.VelvatraConfig
import tv.velvatra.lib.VelvatraSDK
import tv.velvatra.stream.firebase.utils.SnappLog

/**
 * Starts the Velvatra SDK for the host app, with the host's settings (res/values/velvatra_config.xml).
 */
object VelvatraManager {

    /**
     * Options not read from resources (affiliate code, GDPR, logout, location, dismissal, terms
     * and tutorial url) keep VelvatraConfig's defaults of null or false.
     */
    fun launch(activity: FragmentActivity) {
        val resources = activity.resources
        val velvatraConfig = VelvatraConfig(
            affiliateSecret = resources.getString(R.string.velvatra_affiliate_secret),
            guestLoginEnable = resources.getBoolean(R.bool.velvatra_guest_login_enabled),
            xLoginEnabled = resources.getBoolean(R.bool.velvatra_x_login_enabled),
            facebookLoginEnabled = resources.getBoolean(R.bool.velvatra_facebook_login_enabled),
            customerSupportEmail = resources.getString(R.string.velvatra_customer_support_email)
        )
        // The calls run as init, then the intent check, then launch; only init gets the
        // application context, while the activity and the intent that started it go to
        // checkForDynamicLinks.
        VelvatraSDK.init(activity.applicationContext, velvatraConfig, velvatraCallback)
        VelvatraSDK.checkForDynamicLinks(activity.intent, activity)
        VelvatraSDK.launch()
    }

    /**
     * One object is shared by every launch call; each method just logs its event and any argument,
     * and a null argument is printed as the text null by the string template.
     */
    private val velvatraCallback = object : IVelvatraCallback {
        override fun onVerificationCodeSuccess(affiliateCode: String?) =
            SnappLog.log("VelvatraManager-> onVerificationCodeSuccess-> affiliateCode: $affiliateCode")

        override fun onVerificationCodeError(message: String?) =
            SnappLog.log("VelvatraManager-> onVerificationCodeError-> message: $message")

        override fun onRegistrationReporterToAffiliateSuccess() =
            SnappLog.log("VelvatraManager-> onRegistrationReporterToAffiliateSuccess")

        override fun onRegistrationReporterToAffiliateError(message: String?) =
            SnappLog.log("VelvatraManager-> onRegistrationReporterToAffiliateError-> message: $message")

        override fun onUserSignUpSuccess(loginProvider: String) =
            SnappLog.log("VelvatraManager-> onUserSignUpSuccess-> loginProvider: $loginProvider")

        override fun onUserDetailsUpdateSuccess() = SnappLog.log("VelvatraManager-> onUserDetailsUpdateSuccess")

        override fun onHasGrantedLocationPermissions() = SnappLog.log("VelvatraManager-> onHasGrantedLocationPermissions")

        override fun onLocationPermissionGranted() = SnappLog.log("VelvatraManager-> onLocationPermissionGranted")

        override fun onLocationPermissionDenied() = SnappLog.log("VelvatraManager-> onLocationPermissionDenied")

        override fun onLogout() = SnappLog.log("VelvatraManager-> onLogout")
    }
}
