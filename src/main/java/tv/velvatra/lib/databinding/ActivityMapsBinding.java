/*
 * Wraps the activity_maps layout, whose root is a CoordinatorLayout, and exposes eight required
 * descendants plus the root again as rootLayout. Both inflate overloads funnel into bind. bind
 * searches for the descendants in a fixed order, stops at the first one missing and reports its
 * resource name in a NullPointerException. The private constructor runs only when all eight are
 * found, so no field is null.
 */
package tv.velvatra.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.hdodenhof.circleimageview.CircleImageView;

import tv.velvatra.lib.R;

public final class ActivityMapsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView addEventBtn;

  /**
   * The CircleImageView is found by id the same way as the platform widgets and is equally
   * required.
   */
  @NonNull
  public final CircleImageView affiliateLogo;

  @NonNull
  public final ProgressBar frontUploadingProgress;

  @NonNull
  public final RelativeLayout frontUploadingProgressWrapper;

  @NonNull
  public final AppCompatImageView imgBackToHostApp;

  @NonNull
  public final ImageView locateIcon;

  @NonNull
  public final ImageView loginIcon;

  @NonNull
  public final FrameLayout mapContainer;

  /**
   * The root again under a second name; rootView and rootLayout hold the same object.
   */
  @NonNull
  public final CoordinatorLayout rootLayout;

  private ActivityMapsBinding(@NonNull CoordinatorLayout rootView, @NonNull ImageView addEventBtn,
      @NonNull CircleImageView affiliateLogo, @NonNull ProgressBar frontUploadingProgress,
      @NonNull RelativeLayout frontUploadingProgressWrapper,
      @NonNull AppCompatImageView imgBackToHostApp, @NonNull ImageView locateIcon,
      @NonNull ImageView loginIcon, @NonNull FrameLayout mapContainer,
      @NonNull CoordinatorLayout rootLayout) {
    this.rootView = rootView;
    this.addEventBtn = addEventBtn;
    this.affiliateLogo = affiliateLogo;
    this.frontUploadingProgress = frontUploadingProgress;
    this.frontUploadingProgressWrapper = frontUploadingProgressWrapper;
    this.imgBackToHostApp = imgBackToHostApp;
    this.locateIcon = locateIcon;
    this.loginIcon = loginIcon;
    this.mapContainer = mapContainer;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMapsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMapsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout's root, which bind requires. A non-null
    // parent only supplies layout params until addView below attaches the root.
    View root = inflater.inflate(R.layout.activity_maps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks run in field order, starting with addEventBtn, so when several views are missing the
   * reported id is the earliest one. For example, a tree lacking both locateIcon and mapContainer
   * throws naming locateIcon.
   */
  @NonNull
  public static ActivityMapsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.addEventBtn;
      ImageView addEventBtn = ViewBindings.findChildViewById(rootView, id);
      if (addEventBtn == null) {
        break missingId;
      }

      id = R.id.affiliateLogo;
      CircleImageView affiliateLogo = ViewBindings.findChildViewById(rootView, id);
      if (affiliateLogo == null) {
        break missingId;
      }

      id = R.id.frontUploadingProgress;
      ProgressBar frontUploadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (frontUploadingProgress == null) {
        break missingId;
      }

      id = R.id.frontUploadingProgressWrapper;
      RelativeLayout frontUploadingProgressWrapper = ViewBindings.findChildViewById(rootView, id);
      if (frontUploadingProgressWrapper == null) {
        break missingId;
      }

      id = R.id.imgBackToHostApp;
      AppCompatImageView imgBackToHostApp = ViewBindings.findChildViewById(rootView, id);
      if (imgBackToHostApp == null) {
        break missingId;
      }

      id = R.id.locateIcon;
      ImageView locateIcon = ViewBindings.findChildViewById(rootView, id);
      if (locateIcon == null) {
        break missingId;
      }

      id = R.id.loginIcon;
      ImageView loginIcon = ViewBindings.findChildViewById(rootView, id);
      if (loginIcon == null) {
        break missingId;
      }

      id = R.id.mapContainer;
      FrameLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      // The root is taken by cast rather than looked up, because findChildViewById looks only at
      // descendants. This step comes after the last lookup; it can fail only with
      // ClassCastException, when the root is not a CoordinatorLayout.
      CoordinatorLayout rootLayout = (CoordinatorLayout) rootView;

      return new ActivityMapsBinding((CoordinatorLayout) rootView, addEventBtn, affiliateLogo,
          frontUploadingProgress, frontUploadingProgressWrapper, imgBackToHostApp, locateIcon,
          loginIcon, mapContainer, rootLayout);
    }
    // id still holds the value assigned just before the break, which is the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
