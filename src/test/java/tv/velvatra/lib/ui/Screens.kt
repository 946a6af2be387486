/*
 * Defines a test double for the SDK's host callback. It turns each call into one text entry, so
 * tests can assert which callbacks fired and with what argument, for example
 * "onUserSignUpSuccess(custom)".
 */
package tv.velvatra.lib.ui

import tv.velvatra.lib.IVelvatraCallback

/** The host app's callback, recording what it hears as "name(argument)". */
class RecordingCallback : IVelvatraCallback {
    /**
     * Entries are appended in call order. A null argument is rendered by the string template as
     * the word null, as in onVerificationCodeError(null).
     */
    val heard = mutableListOf<String>()
    override fun onVerificationCodeSuccess(affiliateCode: String?) { heard += "onVerificationCodeSuccess($affiliateCode)" }
    override fun onVerificationCodeError(message: String?) { heard += "onVerificationCodeError($message)" }
    override fun onRegistrationReporterToAffiliateSuccess() { heard += "onRegistrationReporterToAffiliateSuccess()" }
    override fun onRegistrationReporterToAffiliateError(message: String?) { heard += "onRegistrationReporterToAffiliateError($message)" }
    override fun onUserSignUpSuccess(loginProvider: String) { heard += "onUserSignUpSuccess($loginProvider)" }
    override fun onUserDetailsUpdateSuccess() { heard += "onUserDetailsUpdateSuccess()" }
    override fun onHasGrantedLocationPermissions() { heard += "onHasGrantedLocationPermissions()" }
    override fun onLocationPermissionGranted() { heard += "onLocationPermissionGranted()" }
    override fun onLocationPermissionDenied() { heard += "onLocationPermissionDenied()" }
    override fun onLogout() { heard += "onLogout()" }
}
