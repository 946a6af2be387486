/*
 * Binds R.layout.map_icon: a FrameLayout root, also exposed as clusterIconLayout, holding a
 * TextView countInCluster and an ImageView iconImage. inflate creates the layout and hands it to
 * bind. bind casts the root and finds the two children by id, throwing on the first one absent.
 * The holder refers to the same view objects as the tree it was built from.
 */
package tv.velvatra.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.velvatra.lib.R;

public final class MapIconBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout clusterIconLayout;

  @NonNull
  public final TextView countInCluster;

  @NonNull
  public final ImageView iconImage;

  private MapIconBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout clusterIconLayout,
      @NonNull TextView countInCluster, @NonNull ImageView iconImage) {
    this.rootView = rootView;
    this.clusterIconLayout = clusterIconLayout;
    this.countInCluster = countInCluster;
    this.iconImage = iconImage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapIconBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root of the inflated layout receives no layout parameters from
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapIconBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.map_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapIconBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // clusterIconLayout and rootView are the same object. The lookups search only below the
      // root, so the root is cast rather than found by id, and a root that is not a FrameLayout
      // throws ClassCastException before any lookup.
      FrameLayout clusterIconLayout = (FrameLayout) rootView;

      id = R.id.countInCluster;
      // countInCluster is checked before iconImage, so when both are missing the error names
      // countInCluster.
      TextView countInCluster = ViewBindings.findChildViewById(rootView, id);
      if (countInCluster == null) {
        break missingId;
      }

      id = R.id.iconImage;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      return new MapIconBinding((FrameLayout) rootView, clusterIconLayout, countInCluster,
          iconImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
