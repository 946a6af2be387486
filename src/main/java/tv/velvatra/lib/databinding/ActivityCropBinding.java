/*
 * Wraps the activity_crop layout: a root LinearLayout holding a CropImageView and an included
 * toolbar. bind does not expose the toolbar as a view; it wraps it in its own ToolbarCropBinding,
 * so callers reach the toolbar's children through a nested binding.
 */
package tv.velvatra.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.canhub.cropper.CropImageView;

import tv.velvatra.lib.R;

public final class ActivityCropBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CropImageView cropImageView;

  /**
   * Nested binding built by ToolbarCropBinding.bind from the view that carries the toolbar id.
   */
  @NonNull
  public final ToolbarCropBinding toolbar;

  private ActivityCropBinding(@NonNull LinearLayout rootView, @NonNull CropImageView cropImageView,
      @NonNull ToolbarCropBinding toolbar) {
    this.rootView = rootView;
    this.cropImageView = cropImageView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCropBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_crop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCropBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.cropImageView;
      CropImageView cropImageView = ViewBindings.findChildViewById(rootView, id);
      if (cropImageView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Looked up as a plain View, since only the binding built from it is stored, not its widget
      // type.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Runs only after the null check above, so this call never receives null.
      ToolbarCropBinding binding_toolbar = ToolbarCropBinding.bind(toolbar);

      // The root must be a LinearLayout; any other type fails this cast with ClassCastException.
      return new ActivityCropBinding((LinearLayout) rootView, cropImageView, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
