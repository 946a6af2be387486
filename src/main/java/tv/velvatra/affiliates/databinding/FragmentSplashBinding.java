/*
 * Inflates or binds fragment_splash and looks up its version-code TextView once, so callers read
 * it through the tvVersionCode field. Both inflate overloads inflate the layout and then defer to
 * bind, which is the one place the child is looked up and the one place a missing child fails.
 */
package tv.velvatra.affiliates.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.velvatra.affiliates.R;

/**
 * Binding for fragment_splash. The layout must contain a TextView with the ID tv_version_code.
 */
public final class FragmentSplashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvVersionCode;

  private FragmentSplashBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvVersionCode) {
    this.rootView = rootView;
    this.tvVersionCode = tvVersionCode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSplashBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block gives the lookup a single failure path: a found view returns from inside
    // the block, so the lines after it run only when the view is missing.
    missingId: {
      id = R.id.tv_version_code;
      TextView tvVersionCode = ViewBindings.findChildViewById(rootView, id);
      if (tvVersionCode == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here even though the child
      // was found.
      return new FragmentSplashBinding((ConstraintLayout) rootView, tvVersionCode);
    }
    // Turns the numeric ID into its full resource name, so the exception names the missing view
    // instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
