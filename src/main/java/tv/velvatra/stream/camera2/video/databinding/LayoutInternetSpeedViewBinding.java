/*
 * Holds the image and text views of the internet-speed layout. inflate builds the tree, attaches
 * it to a parent when asked, and binds the root. bind finds both children by id and throws naming
 * the first one that is missing. The root must be a ConstraintLayout.
 */
package tv.velvatra.stream.camera2.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.velvatra.stream.camera2.video.R;

public final class LayoutInternetSpeedViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgAnimation;

  @NonNull
  public final TextView tvAnimation;

  /**
   * Called only from bind, once both views have been found.
   */
  private LayoutInternetSpeedViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgAnimation, @NonNull TextView tvAnimation) {
    this.rootView = rootView;
    this.imgAnimation = imgAnimation;
    this.tvAnimation = tvAnimation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutInternetSpeedViewBinding inflate(@NonNull LayoutInflater inflater) {
    // The tree is left unattached, with no parent for its layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutInternetSpeedViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred to addView below, so the returned root is the layout root itself.
    View root = inflater.inflate(R.layout.layout_internet_speed_view, parent, false);
    // A true flag with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutInternetSpeedViewBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      // The lookup is scoped to this root, so the same id name used in another layout does not
      // clash.
      id = R.id.img_animation;
      ImageView imgAnimation = ViewBindings.findChildViewById(rootView, id);
      if (imgAnimation == null) {
        break missingId;
      }

      id = R.id.tv_animation;
      TextView tvAnimation = ViewBindings.findChildViewById(rootView, id);
      if (tvAnimation == null) {
        break missingId;
      }

      // The root is cast, so a non-ConstraintLayout root throws ClassCastException.
      return new LayoutInternetSpeedViewBinding((ConstraintLayout) rootView, imgAnimation,
          tvAnimation);
    }
    // id still holds the failed lookup's id, which is resolved to its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
