/*
 * Binds R.layout.dialog_loading_lottie: a ConstraintLayout root and one LottieAnimationView,
 * connectedAnimation. inflate builds the layout and calls bind. bind finds the animation view by
 * id and builds the holder, or throws naming the id when the view is absent.
 */
package tv.velvatra.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import tv.velvatra.lib.R;

public final class DialogLoadingLottieBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView connectedAnimation;

  private DialogLoadingLottieBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView connectedAnimation) {
    this.rootView = rootView;
    this.connectedAnimation = connectedAnimation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLoadingLottieBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLoadingLottieBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent may be null when attachToParent is false; the root then gets no layout parameters
    // from a parent.
    View root = inflater.inflate(R.layout.dialog_loading_lottie, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoadingLottieBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.connectedAnimation;
      // The lookup covers the views below rootView; a match of a type other than
      // LottieAnimationView fails with ClassCastException at this assignment.
      LottieAnimationView connectedAnimation = ViewBindings.findChildViewById(rootView, id);
      if (connectedAnimation == null) {
        break missingId;
      }

      // The root is cast only after the child is found, so a missing child is reported before a
      // wrong root type would be.
      return new DialogLoadingLottieBinding((ConstraintLayout) rootView, connectedAnimation);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
