/*
 * Holds the image and text views of the rotate-phone layout. inflate creates the tree, attaches it
 * to a parent if asked, and passes the root to bind. bind looks up both children by id and throws
 * on the first one that is absent. The root must be a ConstraintLayout.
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

public final class LayoutRotatePhoneViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgAnimation;

  @NonNull
  public final TextView tvAnimation;

  /**
   * Reached only through bind, after both lookups have succeeded.
   */
  private LayoutRotatePhoneViewBinding(@NonNull ConstraintLayout rootView,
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
  public static LayoutRotatePhoneViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the tree unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRotatePhoneViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never done here; addView below does it, so the layout root is what gets bound.
    View root = inflater.inflate(R.layout.layout_rotate_phone_view, parent, false);
    // A non-null parent is required when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRotatePhoneViewBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      // Searched only under this root, so sharing the id name with the internet-speed layout
      // causes no clash.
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

      // The cast requires the root to be a ConstraintLayout.
      return new LayoutRotatePhoneViewBinding((ConstraintLayout) rootView, imgAnimation,
          tvAnimation);
    }
    // Uses the id left from the failed lookup to name the missing view in the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
