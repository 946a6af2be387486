/*
 * Reports the result of checking an affiliate login: no network, a failed check, or the verified
 * Affiliate.
 */
package tv.velvatra.lib.mapApp.interactors.affiliateLogin;

import tv.velvatra.lib.databaseTypes.Affiliate;

public interface IAffiliateLoginInteractorCallback {

    void onNoAvailableNetwork();

    void onVerificationError();

    void onVerificationSuccess(Affiliate affiliate);
}
