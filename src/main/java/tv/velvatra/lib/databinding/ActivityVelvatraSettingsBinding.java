/*
 * Wraps the activity_velvatra_settings layout under a root ConstraintLayout, with typed final
 * fields for its image, text and guideline children. The inflate overloads create the tree and
 * pass it to bind. bind checks every child id in turn and constructs the binding only after the
 * last one succeeds. The first missing child ends the search and its resource name goes into a
 * NullPointerException, so callers never see a partly filled binding.
 */
package tv.velvatra.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.velvatra.lib.R;

/**
 * Holds the views of activity_velvatra_settings. All fourteen child views are required, including
 * the guideline and the three title views.
 */
public final class ActivityVelvatraSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeSettings;

  @NonNull
  public final TextView contactTxt;

  /**
   * A Guideline only positions other views and draws nothing, yet bind still rejects a tree
   * without it.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextView logoutTxt;

  @NonNull
  public final TextView notificationsActionTxt;

  @NonNull
  public final TextView privacyTxt;

  @NonNull
  public final TextView termsTxt;

  /**
   * title1 to title3 are separate lookups; removing any one of them from the layout makes bind
   * throw, even though no other field depends on it.
   */
  @NonNull
  public final TextView title1;

  @NonNull
  public final TextView title2;

  @NonNull
  public final TextView title3;

  @NonNull
  public final TextView tvTutorialVideo;

  @NonNull
  public final TextView usedSoftTxt;

  @NonNull
  public final ImageView userAvatarImg;

  @NonNull
  public final TextView userNameTxt;

  /**
   * Private; bind is the only caller, and it passes the views in field order.
   */
  private ActivityVelvatraSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView closeSettings, @NonNull TextView contactTxt, @NonNull Guideline guideline,
      @NonNull TextView logoutTxt, @NonNull TextView notificationsActionTxt,
      @NonNull TextView privacyTxt, @NonNull TextView termsTxt, @NonNull TextView title1,
      @NonNull TextView title2, @NonNull TextView title3, @NonNull TextView tvTutorialVideo,
      @NonNull TextView usedSoftTxt, @NonNull ImageView userAvatarImg,
      @NonNull TextView userNameTxt) {
    this.rootView = rootView;
    this.closeSettings = closeSettings;
    this.contactTxt = contactTxt;
    this.guideline = guideline;
    this.logoutTxt = logoutTxt;
    this.notificationsActionTxt = notificationsActionTxt;
    this.privacyTxt = privacyTxt;
    this.termsTxt = termsTxt;
    this.title1 = title1;
    this.title2 = title2;
    this.title3 = title3;
    this.tvTutorialVideo = tvTutorialVideo;
    this.usedSoftTxt = usedSoftTxt;
    this.userAvatarImg = userAvatarImg;
    this.userNameTxt = userNameTxt;
  }

  /**
   * Returns the root passed to bind rather than doing a fresh lookup, so it is the same object for
   * the life of the binding.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVelvatraSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's own layout_ attributes have no container to build params for,
    // and the returned root is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVelvatraSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the settings layout's root, which bind casts.
    // Attaching, if asked for, is done by addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_velvatra_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each step assigns id first and then searches the root's descendants: a hit moves on, a null
   * breaks out. For example, with closeSettings and contactTxt present but guideline absent, id
   * holds R.id.guideline at the break and the message names that resource. logoutTxt and the later
   * ids are never looked up.
   */
  @NonNull
  public static ActivityVelvatraSettingsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.closeSettings;
      ImageView closeSettings = ViewBindings.findChildViewById(rootView, id);
      if (closeSettings == null) {
        break missingId;
      }

      id = R.id.contactTxt;
      TextView contactTxt = ViewBindings.findChildViewById(rootView, id);
      if (contactTxt == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.logoutTxt;
      TextView logoutTxt = ViewBindings.findChildViewById(rootView, id);
      if (logoutTxt == null) {
        break missingId;
      }

      id = R.id.notificationsActionTxt;
      TextView notificationsActionTxt = ViewBindings.findChildViewById(rootView, id);
      if (notificationsActionTxt == null) {
        break missingId;
      }

      id = R.id.privacyTxt;
      TextView privacyTxt = ViewBindings.findChildViewById(rootView, id);
      if (privacyTxt == null) {
        break missingId;
      }

      id = R.id.termsTxt;
      TextView termsTxt = ViewBindings.findChildViewById(rootView, id);
      if (termsTxt == null) {
        break missingId;
      }

      id = R.id.title1;
      TextView title1 = ViewBindings.findChildViewById(rootView, id);
      if (title1 == null) {
        break missingId;
      }

      id = R.id.title2;
      TextView title2 = ViewBindings.findChildViewById(rootView, id);
      if (title2 == null) {
        break missingId;
      }

      id = R.id.title3;
      TextView title3 = ViewBindings.findChildViewById(rootView, id);
      if (title3 == null) {
        break missingId;
      }

      id = R.id.tvTutorialVideo;
      TextView tvTutorialVideo = ViewBindings.findChildViewById(rootView, id);
      if (tvTutorialVideo == null) {
        break missingId;
      }

      id = R.id.usedSoftTxt;
      TextView usedSoftTxt = ViewBindings.findChildViewById(rootView, id);
      if (usedSoftTxt == null) {
        break missingId;
      }

      id = R.id.userAvatarImg;
      ImageView userAvatarImg = ViewBindings.findChildViewById(rootView, id);
      if (userAvatarImg == null) {
        break missingId;
      }

      id = R.id.userNameTxt;
      TextView userNameTxt = ViewBindings.findChildViewById(rootView, id);
      if (userNameTxt == null) {
        break missingId;
      }

      // Reached only after every lookup succeeded; the cast fails with ClassCastException if the
      // root is not a ConstraintLayout.
      return new ActivityVelvatraSettingsBinding((ConstraintLayout) rootView, closeSettings,
          contactTxt, guideline, logoutTxt, notificationsActionTxt, privacyTxt, termsTxt, title1,
          title2, title3, tvTutorialVideo, usedSoftTxt, userAvatarImg, userNameTxt);
    }
    // getResourceName returns the full package:type/entry name of the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
