/*
 * Holds the options a host passes to the SDK as private constructor properties, each read through
 * a plain getter and fixed once built. Only affiliateSecret is required; every other option
 * defaults to null or false, so a config naming only the secret has all logins and switches off.
 */
package tv.velvatra.lib

/**
 * The host's settings for VelvatraSDK.init. At least one of the guest, X and Facebook logins must
 * be enabled, or init refuses the config.
 */
class VelvatraConfig(
    private val affiliateSecret: String,
    private val affiliateCode: String? = null,
    private val guestLoginEnable: Boolean = false,
    private val xLoginEnabled: Boolean = false,
    private val facebookLoginEnabled: Boolean = false,
    private val hasAcceptedGDPR: Boolean = false,
    private val logoutHandlesByHost: Boolean = false,
    private val disableBackgroundLocationRequest: Boolean = false,
    private val allowVelvatraDismissal: Boolean = false,
    private val disableLogoutFunctionality: Boolean = false,
    private val velvatraTermsUrl: String? = null,
    private val customerSupportEmail: String? = null,
    private val tutorialVideoUrl: String? = null
) {
    /**
     * With no setters, changing any option means building a new instance.
     */
    fun getAffiliateSecret(): String = affiliateSecret
    fun getAffiliateCode(): String? = affiliateCode
    fun isGuestLoginEnable(): Boolean = guestLoginEnable
    fun isXLoginEnabled(): Boolean = xLoginEnabled
    fun isFacebookLoginEnabled(): Boolean = facebookLoginEnabled
    fun getHasAcceptedGDPR(): Boolean = hasAcceptedGDPR
    fun isLogoutHandlesByHost(): Boolean = logoutHandlesByHost
    fun getDisableBackgroundLocationRequest(): Boolean = disableBackgroundLocationRequest
    fun getAllowVelvatraDismissal(): Boolean = allowVelvatraDismissal
    fun getDisableLogoutFunctionality(): Boolean = disableLogoutFunctionality
    fun getVelvatraTermsUrl(): String? = velvatraTermsUrl
    fun getCustomerSupportEmail(): String? = customerSupportEmail
    fun getTutorialVideoUrl(): String? = tutorialVideoUrl
}
