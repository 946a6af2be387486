package tv.velvatra.lib

/**
 * What the host app hears from the SDK: the affiliate code, sign-up, details, permissions and
 * logout.
 */
interface IVelvatraCallback {
    fun onVerificationCodeSuccess(affiliateCode: String?)
    fun onVerificationCodeError(message: String?)
    fun onRegistrationReporterToAffiliateSuccess()
    fun onRegistrationReporterToAffiliateError(message: String?)
    fun onUserSignUpSuccess(loginProvider: String)
    fun onUserDetailsUpdateSuccess()
    fun onHasGrantedLocationPermissions()
    fun onLocationPermissionGranted()
    fun onLocationPermissionDenied()
    fun onLogout()
}
