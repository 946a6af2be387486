/*
 * Shows the settings screen. onCreate binds the views, wires the click handlers and fills the
 * profile, account, about, guest and tutorial sections. The avatar and the name arrive later, when
 * the presenter calls setAvatarImg and setUserNameAndRole. Clicking a link item turns its text
 * black, and onResume puts back the color saved in initAboutBox, so initAboutBox must run before
 * the first resume. Both close and back start the map screen and finish this one.
 */
package tv.velvatra.lib.mapApp.presentation.settings.view;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import moxy.presenter.InjectPresenter;

import tv.velvatra.lib.R;
import tv.velvatra.lib.VelvatraSDK;
import tv.velvatra.lib.managers.VelvatraSDKInternal;
import tv.velvatra.lib.mapApp.presentation.map.view.MapsActivity;
import tv.velvatra.lib.mapApp.presentation.settings.presenter.SettingsPresenter;
import tv.velvatra.lib.sharedPrefs.PrefsProvider;
import tv.velvatra.lib.ui.activities.ExceptionHandlingBaseActivity;
import tv.velvatra.lib.util.FirebaseUtil;
import tv.velvatra.lib.util.GeneralMethods;

public class SettingsActivity extends ExceptionHandlingBaseActivity implements ISettingsView {

    private static final String VELVATRA_SUPPORT_EMAIL_ADDRESS = "support@mail.example";

    private ImageView imgClose;

    private ImageView mImgAvatar;

    private TextView mTvUserName, tvTerms, tvPrivacy, tvOpenSourceLicenses, tvContactUs, tvDisableNotifications, tvLogout, mTvTutorialVideo;

    /**
     * Captured from the contact item in initAboutBox. onResume reapplies it to undo the click
     * highlight, so it must be set before onResume reads it.
     */
    private ColorStateList oldColorTxt;

    /**
     * Stays false until the status callback in initAccountBox reports the real state. After that,
     * onNotificationClicked flips it on each toggle.
     */
    private boolean isNotificationDisabled = false;

    @InjectPresenter
    SettingsPresenter presenter;

    @Override
    public void onBackPressed() {
        // Starts the map screen explicitly before finishing, so back leads there even when that
        // screen is not below this one in the stack.
        startActivity(new Intent(SettingsActivity.this, MapsActivity.class));
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_velvatra_settings);

        initViews();
        setViewsOnClickListeners();
        initProfileBox();
        initAccountBox();
        initAboutBox();
        initAnonymousBox();
        initTutorialVideo();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the profile when the user comes back from another activity, such as the details
        // update screen opened for guests, so an edited name or avatar is shown.
        initProfileBox();
    }

    @Override
    protected void onResume() {

        // Link items clicked earlier were turned black by setTextColor. Returning to the screen
        // restores the colors saved in initAboutBox.
        tvContactUs.setTextColor(oldColorTxt);
        tvTerms.setTextColor(oldColorTxt);
        tvPrivacy.setTextColor(oldColorTxt);
        tvOpenSourceLicenses.setTextColor(oldColorTxt);
        super.onResume();
    }

    /**
     * For a login whose provider contains "twitter", replaces every "normal" substring of the URL.
     * For example, a name ending "abc_normal.jpg" becomes "abc_400x400.jpg". A null URL is
     * returned unchanged.
     */
    private String checkIfTwitterImg(String avatarImgUrl) {

        if (avatarImgUrl != null && FirebaseUtil.getInstance(this).getLoginProvider().contains("twitter") && avatarImgUrl.contains("normal")) {
            return avatarImgUrl.replace("normal", "400x400");
        }
        return avatarImgUrl;
    }

    /**
     * For a "facebook" login with a URL that contains "facebook", appends type=large, using & when
     * the URL already has a query. For example, "picture?x=1" becomes "picture?x=1&type=large",
     * and "picture" becomes "picture?type=large".
     */
    private String checkIfFacebookImg(String avatarImgUrl) {
        if (avatarImgUrl != null && FirebaseUtil.getInstance(this).getLoginProvider().contains("facebook") && avatarImgUrl.contains("facebook")) {
            if (avatarImgUrl.contains("?")) {
                avatarImgUrl = avatarImgUrl.concat("&type=large");
            } else {
                avatarImgUrl = avatarImgUrl.concat("?type=large");
            }
        }
        return avatarImgUrl;
    }

    @Override
    public void setAvatarImg(String avatarImgUrl) {

        // The Twitter rewrite runs first. Each helper returns its input unchanged when its
        // provider test fails.
        avatarImgUrl = checkIfTwitterImg(avatarImgUrl);
        avatarImgUrl = checkIfFacebookImg(avatarImgUrl);
        // A null or empty URL leaves the current image untouched. Otherwise the image is
        // circle-cropped and cached on disk, and the account icon is shown while it loads and if
        // it fails.
        if (avatarImgUrl != null && !avatarImgUrl.isEmpty()) {
            Glide.with(getApplicationContext())
                    .load(avatarImgUrl)
                    .apply(new RequestOptions()
                            .optionalCircleCrop()
                            .placeholder(R.mipmap.ic_account_circle)
                            .error(R.mipmap.ic_account_circle)
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(mImgAvatar);
        }
    }

    @Override
    public void setUserNameAndRole(String userNameAndRole) {
        // Null or empty text keeps whatever the name view already shows.
        if (userNameAndRole != null && !userNameAndRole.isEmpty()) {

            mTvUserName.setText(userNameAndRole);
        }
    }

    private void initViews() {

        imgClose = findViewById(R.id.closeSettings);
        mImgAvatar = findViewById(R.id.userAvatarImg);
        mTvUserName = findViewById(R.id.userNameTxt);
        tvTerms = findViewById(R.id.termsTxt);
        tvPrivacy = findViewById(R.id.privacyTxt);
        tvOpenSourceLicenses = findViewById(R.id.usedSoftTxt);
        tvContactUs = findViewById(R.id.contactTxt);
        tvDisableNotifications = findViewById(R.id.notificationsActionTxt);
        mTvTutorialVideo = findViewById(R.id.tvTutorialVideo);

        tvLogout = findViewById(R.id.logoutTxt);
    }

    private void setViewsOnClickListeners() {

        imgClose.setOnClickListener(v -> onCloseActivityClicked());

        tvDisableNotifications.setOnClickListener(v -> onNotificationClicked());
        tvContactUs.setOnClickListener(v -> onContactUsClicked());
        tvTerms.setOnClickListener(v -> onTermsClicked());
        tvPrivacy.setOnClickListener(v -> onPrivacyClicked());
        tvOpenSourceLicenses.setOnClickListener(v -> onOpenSourceLicensesClicked());
        mTvTutorialVideo.setOnClickListener(v->onTutorialVideoClicked());

        tvLogout.setOnClickListener(v -> doOnLogoutClicked());
    }


    private void onCloseActivityClicked() {

        startActivity(new Intent(SettingsActivity.this, MapsActivity.class));
        finish();
    }

    /**
     * Neither call returns data here. The results come back later through setAvatarImg and
     * setUserNameAndRole.
     */
    private void initProfileBox() {

        // get user img from settings interactor
        presenter.getBackgroundAvatarImg();

        // get username and role from settings interactor
        presenter.getUserNameAndRole();
    }

    private void initAccountBox() {
        // Once the status is known, the callback sets the flag and the matching label. Logout is
        // hidden when the stored preference disables it.
        FirebaseUtil.getInstance(this).getNotificationStatus(status -> {
            isNotificationDisabled = status;
            updateNotificationStatus();
        });

        if (new PrefsProvider(this).isDisableLogoutFunctionality()) {
            tvLogout.setVisibility(View.GONE);
        } else {
            tvLogout.setVisibility(View.VISIBLE);
        }
    }

    private void initAboutBox() {
        // Read from the contact item only, yet onResume applies it to all four link items.
        oldColorTxt = tvContactUs.getTextColors();
    }

    private void initAnonymousBox() {
        // Only guest reporters get click handlers on the avatar and the name. For everyone else
        // these views ignore clicks.
        if (FirebaseUtil.getInstance(this).isGuestReporter()) {
            mImgAvatar.setOnClickListener(v -> openUpdateUserDetailsActivity());
            mTvUserName.setOnClickListener(v -> openUpdateUserDetailsActivity());
        }
    }

    private void initTutorialVideo(){
        // Shows the tutorial entry only when the SDK holds a non-empty tutorial URL.
        if (TextUtils.isEmpty(VelvatraSDK.INSTANCE.getTutorialVideoUrl())) {
            mTvTutorialVideo.setVisibility(View.GONE);
        } else {
            mTvTutorialVideo.setVisibility(View.VISIBLE);
        }
    }

    private void onNotificationClicked() {

        // Sets the label for the new state and calls the matching enable or disable before
        // flipping the flag, so the label names the next action. For example, when notifications
        // are disabled, a click enables them and shows the disable text.
        if (isNotificationDisabled) {
            tvDisableNotifications.setText(R.string.velvatra_disable_notifications);
            FirebaseUtil.getInstance(this).enableNotifications();
        } else {
            tvDisableNotifications.setText(R.string.velvatra_enable_notifications);
            FirebaseUtil.getInstance(this).disableNotifications();
        }

        isNotificationDisabled = !isNotificationDisabled;
    }

    private void onContactUsClicked() {
        setTextColor(tvContactUs);

        String customerSupportEmail = VelvatraSDK.INSTANCE.getCustomerSupportEmail();

        // a valid customer address gets the default support address in CC
        String cc = VELVATRA_SUPPORT_EMAIL_ADDRESS;
        // An invalid customer address makes the default address the only recipient, and no CC
        // extra is added.
        if (!GeneralMethods.INSTANCE.isValidEmail(customerSupportEmail)) {
            cc = null;
            customerSupportEmail = VELVATRA_SUPPORT_EMAIL_ADDRESS;
        }


        // ACTION_SENDTO with a mailto URI limits the handlers to email apps. If none resolves, the
        // click only changes the item's color.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{customerSupportEmail});
        if (cc != null) {
            emailIntent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        }
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Android contact:");
        if (emailIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(emailIntent);
        }
    }

    private void onTermsClicked() {
        setTextColor(tvTerms);
        VelvatraSDK.INSTANCE.openTermsAndAgreementsWeb(this);
    }


    private void onPrivacyClicked() {
        setTextColor(tvPrivacy);
        VelvatraSDK.INSTANCE.openPrivacyWeb(this);
    }

    private void onOpenSourceLicensesClicked() {
        setTextColor(tvOpenSourceLicenses);
        VelvatraSDK.INSTANCE.openLicensesWeb(this);
    }

    private void onTutorialVideoClicked() {
        // Reads the URL again at click time instead of reusing the one checked in
        // initTutorialVideo.
        String tutorialUrl = VelvatraSDK.INSTANCE.getTutorialVideoUrl();

        VelvatraSDKInternal.INSTANCE.openExternalBrowser(this, tutorialUrl);
    }


    private void updateNotificationStatus() {
        if (isNotificationDisabled) {
            tvDisableNotifications.setText(R.string.velvatra_enable_notifications);
        } else {
            tvDisableNotifications.setText(R.string.velvatra_disable_notifications);
        }
    }

    /**
     * Both branches log out and finish. The variant with the application context is used only when
     * no host callback is registered.
     */
    private void doOnLogoutClicked() {
        if (VelvatraSDK.INSTANCE.getVelvatraCallback() == null) { // no callback registered by the host app
            VelvatraSDK.INSTANCE.logout(getApplicationContext());
            finish();
        } else {
            VelvatraSDK.INSTANCE.logout();
            finish();
        }

    }

    private void openUpdateUserDetailsActivity() {

        // Checks the guest status again at click time. If SDK initialization did not succeed, the
        // whole task is closed instead of opening the update screen.
        if (FirebaseUtil.getInstance(this).isGuestReporter()) {
            if (VelvatraSDK.INSTANCE.isVelvatraInitSuccess()) {
                VelvatraSDKInternal.INSTANCE.openUpdateDetailsActivity();
            } else {
                finishAndRemoveTask();
            }
        }
    }

    private void setTextColor(TextView textView) {
        // Marks a link item as clicked until onResume restores the saved colors.
        textView.setTextColor(ContextCompat.getColor(this, R.color.velvatra_colorBlack));
    }
}
