/*
 * Binds the toolbar_crop layout, whose root is a Toolbar, to typed fields for a cancel image and a
 * done text. inflate builds the layout against an optional parent, attaches it only when asked,
 * and passes the new root to bind. bind looks up the two children and uses the root itself as the
 * toolbar, so the toolbar field and getRoot return the same object.
 */
package tv.velvatra.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.velvatra.lib.R;

public final class ToolbarCropBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final ImageView imgToolbarCancel;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvToolbarDone;

  private ToolbarCropBinding(@NonNull Toolbar rootView, @NonNull ImageView imgToolbarCancel,
      @NonNull Toolbar toolbar, @NonNull TextView tvToolbarDone) {
    this.rootView = rootView;
    this.imgToolbarCancel = imgToolbarCancel;
    this.toolbar = toolbar;
    this.tvToolbarDone = tvToolbarDone;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarCropBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarCropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets parent supply layout parameters without attaching, so the root returned
    // here is the inflated Toolbar and not the parent. When attachToParent is true, parent must be
    // non-null for addView below.
    View root = inflater.inflate(R.layout.toolbar_crop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarCropBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.imgToolbarCancel;
      ImageView imgToolbarCancel = ViewBindings.findChildViewById(rootView, id);
      if (imgToolbarCancel == null) {
        break missingId;
      }

      // The toolbar needs no lookup because it is the root view; rootView must therefore be a
      // Toolbar, or this cast throws ClassCastException.
      Toolbar toolbar = (Toolbar) rootView;

      id = R.id.tvToolbarDone;
      TextView tvToolbarDone = ViewBindings.findChildViewById(rootView, id);
      if (tvToolbarDone == null) {
        break missingId;
      }

      return new ToolbarCropBinding((Toolbar) rootView, imgToolbarCancel, toolbar, tvToolbarDone);
    }
    // id still holds whichever of the two looked-up IDs was missing, so the message names that
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
