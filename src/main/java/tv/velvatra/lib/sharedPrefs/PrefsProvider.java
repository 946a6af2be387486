/*
 * Reads and writes the SDK's settings in one private SharedPreferences file, each under a fixed
 * key. The settings cover affiliate data, the reporter's login state, host configuration switches,
 * the last location and its sampling time, the Wowza config and the uploads in progress. Every
 * write goes through edit() and apply(), so the in-memory copy changes at once and the disk write
 * follows in the background. Getters supply a default when a key is absent. Most strings default
 * to null, the reporter's name, photo and login provider to an empty string, and most flags to
 * false. Objects are stored as Gson JSON strings.
 */
package tv.velvatra.lib.sharedPrefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;

import tv.velvatra.lib.databaseTypes.LocalWowzaConfig;
import tv.velvatra.lib.pojos.UploadVideoObject;

/**
 * The SDK's settings in the preferences file VELVATRA_PREFS, which Utils, NotificationHelper and
 * SingleShotLocationProvider also use. Each value has one key, whichever pair of names writes and
 * reads it.
 */
public class PrefsProvider implements IPrefsProvider {
    /**
     * Changing this name makes every reader open a new, empty file, so values stored under the old
     * name are no longer found.
     */
    private static final String PREFS_NAME = "VELVATRA_PREFS";
    /**
     * These key strings are what is persisted. Renaming one leaves its stored value unread, and
     * the getter falls back to its default.
     */
    private static final String AFFILIATE_CODE = "AFFILIATE_CODE";
    private static final String AFFILIATE_ID = "AFFILIATE_ID";
    private static final String AFFILIATE_NAME = "AFFILIATE_NAME";
    private static final String AFFILIATE_SECRET = "AFFILIATE_SECRET";
    private static final String AFFILIATE_LOGO_URL = "AFFILIATE_LOGO_URL";
    private static final String AFFILIATE_COLOR_SCHEME = "AFFILIATE_COLOR_SCHEME";
    private static final String CURRENT_REPORTER_NAME = "CURRENT_REPORTER_NAME";
    private static final String CURRENT_USER_PHOTO_URL = "CURRENT_USER_PHOTO_URL";
    private static final String CURRENT_REPORTER_REGISTER = "CURRENT_REPORTER_REGISTER";
    private static final String CURRENT_LOGIN_PROVIDER = "CURRENT_LOGIN_PROVIDER";
    private static final String CUSTOMER_SUPPORT_EMAIL = "CUSTOMER_SUPPORT_EMAIL";
    private static final String VELVATRA_TERMS_URL = "VELVATRA_TERMS_URL";
    private static final String TUTORIAL_VIDEO_URL = "TUTORIAL_VIDEO_URL";
    private static final String ALLOW_VELVATRA_DISMISSAL = "ALLOW_VELVATRA_DISMISSAL";
    private static final String ANONYMOUS_BROADCAST_ENABLE = "ANONYMOUS_BROADCAST_ENABLE";
    private static final String DISABLE_BACKGROUND_LOCATION_REQUEST = "DISABLE_BACKGROUND_LOCATION_REQUEST";
    private static final String DISABLE_LOGOUT_FUNCTIONALITY = "DISABLE_LOGOUT_FUNCTIONALITY";
    private static final String LOGOUT_HANDLES_BY_HOST = "LOGOUT_HANDLES_BY_HOST";
    private static final String FACEBOOK_LOGIN_ENABLED = "FACEBOOK_LOGIN_ENABLED";
    private static final String X_LOGIN_ENABLED = "X_LOGIN_ENABLED";
    private static final String FINISHED_LOGIN_FLOW = "FINISHED_LOGIN_FLOW";
    private static final String GUEST_REPORTER = "GUEST_REPORTER";
    private static final String NOTIFICATIONS_ENABLED = "NOTIFICATIONS_ENABLED";
    private static final String ACCEPTED_GDPR = "ACCEPTED_GDPR";
    private static final String LOCATION_LAT = "LOCATION_LAT";
    private static final String LOCATION_LNG = "LOCATION_LNG";
    private static final String LOCATION_SAMPLED_TIMESTAMP = "LOCATION_SAMPLED_TIMESTAMP";
    private static final String JOINED_TIMESTAMP = "JOINED_TIMESTAMP";
    private static final String WOWZA_CONFIG = "WOWZA_CONFIG";
    private static final String UPLOADING_VIDEO_OBJECT = "UPLOADING_VIDEO_OBJECT";

    /**
     * The reporter's location is sent to the server at most once in this time.
     */
    private static final long LOCATION_SAMPLE_INTERVAL = 5 * 60 * 1000L;

    /**
     * Android returns the same SharedPreferences object for the same name within a process, so all
     * providers see each other's edits.
     */
    private final SharedPreferences sharedPreferences;

    public PrefsProvider(Context context) {
        // MODE_PRIVATE limits the file to this app.
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each put uses its own editor and commit. putLocation uses a single editor instead, so both
     * coordinates are applied together.
     */
    private void putString(String key, String value) {
        // apply() returns at once; the new value is readable immediately in this process, while
        // the disk write completes later without reporting failure.
        sharedPreferences.edit().putString(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    // Affiliate

    public String getAffiliateCode() {
        // Null until a code has been stored.
        return sharedPreferences.getString(AFFILIATE_CODE, null);
    }

    public void putAffiliateCode(String affiliateCode) {
        // A null code removes the key, so getAffiliateCode returns null again.
        putString(AFFILIATE_CODE, affiliateCode);
    }

    public String getAffiliateId() {
        // Null until an id is stored; also read through IPrefsProvider.
        return sharedPreferences.getString(AFFILIATE_ID, null);
    }

    public void putAffiliateId(String affiliateId) {
        putString(AFFILIATE_ID, affiliateId);
    }

    public String getAffiliateName() {
        return sharedPreferences.getString(AFFILIATE_NAME, null);
    }

    public void putAffiliateName(String affiliateName) {
        putString(AFFILIATE_NAME, affiliateName);
    }

    public String getAffiliateSecret() {
        return sharedPreferences.getString(AFFILIATE_SECRET, null);
    }

    public void putAffiliateSecret(String affiliateSecret) {
        putString(AFFILIATE_SECRET, affiliateSecret);
    }

    public void putAffiliateLogoUrl(String affiliateLogoUrl) {
        putString(AFFILIATE_LOGO_URL, affiliateLogoUrl);
    }

    public void putAffiliateColorScheme(String affiliateColorScheme) {
        putString(AFFILIATE_COLOR_SCHEME, affiliateColorScheme);
    }

    // Reporter

    /**
     * Empty rather than null when no name is stored: FirebaseUtil hands it on as a non-null String.
     */
    @Override
    public String getCurrentReporterName() {
        return sharedPreferences.getString(CURRENT_REPORTER_NAME, "");
    }

    public void putCurrentReporterName(String currentReporterName) {
        putString(CURRENT_REPORTER_NAME, currentReporterName);
    }

    public String getCurrentUserPhotoUrl() {
        // Empty rather than null when unset, like the reporter name.
        return sharedPreferences.getString(CURRENT_USER_PHOTO_URL, "");
    }

    public void putCurrentUserPhotoUrl(String currentUserPhotoUrl) {
        putString(CURRENT_USER_PHOTO_URL, currentUserPhotoUrl);
    }

    public boolean getCurrentReporterIsRegister() {
        // False until a registration is recorded.
        return sharedPreferences.getBoolean(CURRENT_REPORTER_REGISTER, false);
    }

    public void putCurrentReporterRegister(boolean isRegister) {
        putBoolean(CURRENT_REPORTER_REGISTER, isRegister);
    }

    public String getLoginProvider() {
        // Empty string when no provider is stored, so comparing it never meets null.
        return sharedPreferences.getString(CURRENT_LOGIN_PROVIDER, "");
    }

    public void putCurrentLoginProvider(String loginProvider) {
        putString(CURRENT_LOGIN_PROVIDER, loginProvider);
    }

    public boolean isGuestReporter() {
        // False on a fresh install or after the file is cleared.
        return sharedPreferences.getBoolean(GUEST_REPORTER, false);
    }

    public void setGuestReporter(boolean isGuestReporter) {
        putBoolean(GUEST_REPORTER, isGuestReporter);
    }

    public boolean isFinishedLoginFlow() {
        return sharedPreferences.getBoolean(FINISHED_LOGIN_FLOW, false);
    }

    public void setFinishedLoginFlow(boolean isFinishedLoginFlow) {
        putBoolean(FINISHED_LOGIN_FLOW, isFinishedLoginFlow);
    }

    public boolean isAcceptedGDPR() {
        return sharedPreferences.getBoolean(ACCEPTED_GDPR, false);
    }

    public void setAcceptedGDPR(boolean isAccepted) {
        // Cleared preferences read as not accepted again.
        putBoolean(ACCEPTED_GDPR, isAccepted);
    }

    public void putJoinedTimestamp(String joinedTimestamp) {
        // Stored as given; no parsing or format check happens here.
        putString(JOINED_TIMESTAMP, joinedTimestamp);
    }

    // Settings from VelvatraConfig

    public String getCustomerSupportEmail() {
        // Null until a host config supplies it; the terms and tutorial URLs below behave the same
        // way.
        return sharedPreferences.getString(CUSTOMER_SUPPORT_EMAIL, null);
    }

    public void putCustomerSupportEmail(String customerSupportEmail) {
        putString(CUSTOMER_SUPPORT_EMAIL, customerSupportEmail);
    }

    public String getVelvatraTermsUrl() {
        return sharedPreferences.getString(VELVATRA_TERMS_URL, null);
    }

    public void putVelvatraTermsUrl(String velvatraTermsUrl) {
        putString(VELVATRA_TERMS_URL, velvatraTermsUrl);
    }

    public String getTutorialVideoUrl() {
        return sharedPreferences.getString(TUTORIAL_VIDEO_URL, null);
    }

    public void putTutorialVideoUrl(String tutorialVideoUrl) {
        putString(TUTORIAL_VIDEO_URL, tutorialVideoUrl);
    }

    public boolean isAllowVelvatraDismissal() {
        return sharedPreferences.getBoolean(ALLOW_VELVATRA_DISMISSAL, false);
    }

    public void putAllowVelvatraDismissal(boolean allowVelvatraDismissal) {
        putBoolean(ALLOW_VELVATRA_DISMISSAL, allowVelvatraDismissal);
    }

    /**
     * True until a host's config says otherwise, the same value logout goes back to.
     */
    public boolean isAnonymousBroadcastEnable() {
        return sharedPreferences.getBoolean(ANONYMOUS_BROADCAST_ENABLE, true);
    }

    public void setAnonymousBroadcastEnable(boolean isAnonymousBroadcastEnable) {
        putBoolean(ANONYMOUS_BROADCAST_ENABLE, isAnonymousBroadcastEnable);
    }

    public boolean isDisableBackgroundLocationRequest() {
        // Reads false until the host sets it, as do the other switches down to isXLoginEnabled.
        return sharedPreferences.getBoolean(DISABLE_BACKGROUND_LOCATION_REQUEST, false);
    }

    public void putDisableBackgroundLocationRequest(boolean disableBackgroundLocationRequest) {
        putBoolean(DISABLE_BACKGROUND_LOCATION_REQUEST, disableBackgroundLocationRequest);
    }

    public boolean isDisableLogoutFunctionality() {
        return sharedPreferences.getBoolean(DISABLE_LOGOUT_FUNCTIONALITY, false);
    }

    public void putDisableLogoutFunctionality(boolean disableLogoutFunctionality) {
        putBoolean(DISABLE_LOGOUT_FUNCTIONALITY, disableLogoutFunctionality);
    }

    public boolean isLogoutHandlesByHost() {
        return sharedPreferences.getBoolean(LOGOUT_HANDLES_BY_HOST, false);
    }

    public void putLogoutHandlesByHost(boolean logoutHandlesByHost) {
        putBoolean(LOGOUT_HANDLES_BY_HOST, logoutHandlesByHost);
    }

    public boolean isFacebookLoginEnabled() {
        return sharedPreferences.getBoolean(FACEBOOK_LOGIN_ENABLED, false);
    }

    public void setFacebookLoginEnabled(boolean isFacebookLoginEnabled) {
        putBoolean(FACEBOOK_LOGIN_ENABLED, isFacebookLoginEnabled);
    }

    public boolean isXLoginEnabled() {
        return sharedPreferences.getBoolean(X_LOGIN_ENABLED, false);
    }

    public void setXLoginEnabled(boolean isXLoginEnabled) {
        putBoolean(X_LOGIN_ENABLED, isXLoginEnabled);
    }

    /**
     * On until the reporter turns notifications off.
     */
    public boolean isNotificationsEnabled() {
        return sharedPreferences.getBoolean(NOTIFICATIONS_ENABLED, true);
    }

    public void setNotificationEnabled(boolean isNotificationsEnabled) {
        putBoolean(NOTIFICATIONS_ENABLED, isNotificationsEnabled);
    }

    // Location

    /**
     * Stored as floats, as SingleShotLocationProvider.GPSCoordinates reads them; 0 when none is
     * stored.
     */
    public void putLocation(double latitude, double longitude) {
        // The cast to float keeps steps of about 4e-6 degrees near 32, e.g. 32.0853123 is stored
        // as about 32.085312.
        sharedPreferences.edit()
                .putFloat(LOCATION_LAT, (float) latitude)
                .putFloat(LOCATION_LNG, (float) longitude)
                .apply();
    }

    public double getLocationLat() {
        // The float is widened back to double and keeps that rounding. An unset value reads 0, the
        // same as a real zero coordinate.
        return sharedPreferences.getFloat(LOCATION_LAT, 0);
    }

    public double getLocationLng() {
        return sharedPreferences.getFloat(LOCATION_LNG, 0);
    }

    public boolean shouldSendLocationSampled() {
        // Reads 0 when nothing has been stored, so the first check returns true.
        long lastSampledTimestamp = sharedPreferences.getLong(LOCATION_SAMPLED_TIMESTAMP, 0);
        // For example, with the last sample at 1,000,000 ms, a check at 1,200,000 gives 200,000 <
        // 300,000 and returns false, while one at 1,300,000 returns true. A clock moved backwards
        // gives a negative difference and false.
        return System.currentTimeMillis() - lastSampledTimestamp >= LOCATION_SAMPLE_INTERVAL;
    }

    public void putLocationSampledTimeStamp(long timestamp) {
        // The value must be on the System.currentTimeMillis() clock, because
        // shouldSendLocationSampled subtracts it from that clock.
        sharedPreferences.edit().putLong(LOCATION_SAMPLED_TIMESTAMP, timestamp).apply();
    }

    // Broadcasting and uploads

    /**
     * The config last read from the database, or one with no values before the first read.
     */
    @Override
    public LocalWowzaConfig getWowzaConfig() {
        // An absent key gives null, which is checked before Gson sees it.
        String json = sharedPreferences.getString(WOWZA_CONFIG, null);
        if (json == null) {
            // A default-constructed config is returned each time and is not stored.
            return new LocalWowzaConfig();
        }
        // Each call parses with a new Gson. If putWowzaConfig was given null, the stored text
        // "null" parses back to a null config, not a new one.
        return new Gson().fromJson(json, LocalWowzaConfig.class);
    }

    public void putWowzaConfig(LocalWowzaConfig wowzaConfig) {
        // The whole config is serialised under one key, and each call replaces the previous one.
        putString(WOWZA_CONFIG, new Gson().toJson(wowzaConfig));
    }

    /**
     * The uploads in progress, or null when there are none.
     */
    @Override
    public void setUploadingVideoObject(ArrayList<UploadVideoObject> uploadingVideoObjects) {
        // A null list removes the key, while an empty list is stored as "[]", so the two cases
        // stay distinct.
        putString(UPLOADING_VIDEO_OBJECT, uploadingVideoObjects == null ? null : new Gson().toJson(uploadingVideoObjects));
    }
}
