/*
 * Wraps the view tree of the activity_auth layout: the root ConstraintLayout plus sixteen required
 * descendants, each held in a final field. A caller either inflates the layout through one of the
 * two inflate overloads or passes an existing root to bind. Both routes end in bind, which looks
 * up each child by id in a fixed order and only then calls the private constructor. If any child
 * is absent, bind throws instead of returning a binding, so every field of a returned binding
 * points at a real view in that one tree.
 */
package tv.velvatra.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import tv.velvatra.lib.R;
import tv.velvatra.lib.ui.customViews.pinViews.PinView;

public final class ActivityAuthBinding implements ViewBinding {
  /**
   * The view given to bind, cast to ConstraintLayout; it is private and reached only through
   * getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout anonymousContainer;

  @NonNull
  public final ImageView checkAffiliateTokenImg;

  @NonNull
  public final LottieAnimationView connectedAnimation;

  @NonNull
  public final ConstraintLayout contentCodeInput;

  @NonNull
  public final ConstraintLayout contentIdle;

  @NonNull
  public final ConstraintLayout contentSignUp;

  @NonNull
  public final RelativeLayout facebookContainer;

  @NonNull
  public final FrameLayout frameReset;

  @NonNull
  public final ImageView imgAffiliateLogo;

  /**
   * PinView comes from the library's own ui package, but bind looks it up like the platform
   * widgets, so it is just as required.
   */
  @NonNull
  public final PinView pinView;

  @NonNull
  public final TextView tvAffiliateName;

  @NonNull
  public final TextView tvChangeAffiliateToken;

  @NonNull
  public final TextView tvContinueWithoutAnAffiliateToken;

  @NonNull
  public final TextView tvPinCodeTitle;

  @NonNull
  public final TextView tvTerms;

  @NonNull
  public final RelativeLayout twitterContainer;

  /**
   * Private so that instances come only from bind, which has already checked that every argument
   * is non-null.
   */
  private ActivityAuthBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout anonymousContainer, @NonNull ImageView checkAffiliateTokenImg,
      @NonNull LottieAnimationView connectedAnimation,
      @NonNull ConstraintLayout contentCodeInput, @NonNull ConstraintLayout contentIdle,
      @NonNull ConstraintLayout contentSignUp, @NonNull RelativeLayout facebookContainer,
      @NonNull FrameLayout frameReset, @NonNull ImageView imgAffiliateLogo,
      @NonNull PinView pinView, @NonNull TextView tvAffiliateName,
      @NonNull TextView tvChangeAffiliateToken, @NonNull TextView tvContinueWithoutAnAffiliateToken,
      @NonNull TextView tvPinCodeTitle, @NonNull TextView tvTerms,
      @NonNull RelativeLayout twitterContainer) {
    this.rootView = rootView;
    this.anonymousContainer = anonymousContainer;
    this.checkAffiliateTokenImg = checkAffiliateTokenImg;
    this.connectedAnimation = connectedAnimation;
    this.contentCodeInput = contentCodeInput;
    this.contentIdle = contentIdle;
    this.contentSignUp = contentSignUp;
    this.facebookContainer = facebookContainer;
    this.frameReset = frameReset;
    this.imgAffiliateLogo = imgAffiliateLogo;
    this.pinView = pinView;
    this.tvAffiliateName = tvAffiliateName;
    this.tvChangeAffiliateToken = tvChangeAffiliateToken;
    this.tvContinueWithoutAnAffiliateToken = tvContinueWithoutAnAffiliateToken;
    this.tvPinCodeTitle = tvPinCodeTitle;
    this.tvTerms = tvTerms;
    this.twitterContainer = twitterContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the layout's root-level layout_ attributes have no container to build params
   * from, and the returned root is left detached for the caller to place.
   */
  @NonNull
  public static ActivityAuthBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is passed as false even when attachToParent is true. The parent only supplies
   * layout params here, and attaching happens afterwards through addView. A true attachToParent
   * with a null parent throws NullPointerException at addView.
   */
  @NonNull
  public static ActivityAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, inflate returns the layout's own root rather than the parent, and that root is
    // what bind needs.
    View root = inflater.inflate(R.layout.activity_auth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Children are checked in field order, and the first missing one stops the search and becomes
   * the reported id. For example, if only tv_terms is absent, the checks through tv_pin_code_title
   * pass, id is left holding R.id.tv_terms, and twitter_container is never searched. A root that
   * is not a ViewGroup has no children, so the first lookup already fails.
   */
  @NonNull
  public static ActivityAuthBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // The labelled block lets every failed lookup share one exit; only the return inside it avoids
    // the throw below.
    missingId: {
      id = R.id.anonymous_container;
      // findChildViewById searches the root's descendants, not the root itself, and returns null
      // rather than throwing when nothing matches.
      RelativeLayout anonymousContainer = ViewBindings.findChildViewById(rootView, id);
      if (anonymousContainer == null) {
        break missingId;
      }

      id = R.id.checkAffiliateTokenImg;
      ImageView checkAffiliateTokenImg = ViewBindings.findChildViewById(rootView, id);
      if (checkAffiliateTokenImg == null) {
        break missingId;
      }

      id = R.id.connectedAnimation;
      LottieAnimationView connectedAnimation = ViewBindings.findChildViewById(rootView, id);
      if (connectedAnimation == null) {
        break missingId;
      }

      id = R.id.contentCodeInput;
      ConstraintLayout contentCodeInput = ViewBindings.findChildViewById(rootView, id);
      if (contentCodeInput == null) {
        break missingId;
      }

      id = R.id.contentIdle;
      ConstraintLayout contentIdle = ViewBindings.findChildViewById(rootView, id);
      if (contentIdle == null) {
        break missingId;
      }

      id = R.id.contentSignUp;
      ConstraintLayout contentSignUp = ViewBindings.findChildViewById(rootView, id);
      if (contentSignUp == null) {
        break missingId;
      }

      id = R.id.facebook_container;
      RelativeLayout facebookContainer = ViewBindings.findChildViewById(rootView, id);
      if (facebookContainer == null) {
        break missingId;
      }

      id = R.id.frameReset;
      FrameLayout frameReset = ViewBindings.findChildViewById(rootView, id);
      if (frameReset == null) {
        break missingId;
      }

      id = R.id.img_affiliate_logo;
      ImageView imgAffiliateLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgAffiliateLogo == null) {
        break missingId;
      }

      id = R.id.pinView;
      PinView pinView = ViewBindings.findChildViewById(rootView, id);
      if (pinView == null) {
        break missingId;
      }

      id = R.id.tv_affiliate_name;
      TextView tvAffiliateName = ViewBindings.findChildViewById(rootView, id);
      if (tvAffiliateName == null) {
        break missingId;
      }

      id = R.id.tv_change_affiliate_token;
      TextView tvChangeAffiliateToken = ViewBindings.findChildViewById(rootView, id);
      if (tvChangeAffiliateToken == null) {
        break missingId;
      }

      id = R.id.tv_continue_without_an_affiliate_token;
      TextView tvContinueWithoutAnAffiliateToken = ViewBindings.findChildViewById(rootView, id);
      if (tvContinueWithoutAnAffiliateToken == null) {
        break missingId;
      }

      id = R.id.tv_pin_code_title;
      TextView tvPinCodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPinCodeTitle == null) {
        break missingId;
      }

      id = R.id.tv_terms;
      TextView tvTerms = ViewBindings.findChildViewById(rootView, id);
      if (tvTerms == null) {
        break missingId;
      }

      id = R.id.twitter_container;
      RelativeLayout twitterContainer = ViewBindings.findChildViewById(rootView, id);
      if (twitterContainer == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeeded; the cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new ActivityAuthBinding((ConstraintLayout) rootView, anonymousContainer,
          checkAffiliateTokenImg, connectedAnimation, contentCodeInput, contentIdle, contentSignUp,
          facebookContainer, frameReset, imgAffiliateLogo, pinView, tvAffiliateName,
          tvChangeAffiliateToken, tvContinueWithoutAnAffiliateToken, tvPinCodeTitle, tvTerms,
          twitterContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
