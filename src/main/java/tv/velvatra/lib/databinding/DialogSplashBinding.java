/*
 * Binds R.layout.dialog_splash: a ConstraintLayout root holding one LottieAnimationView, exposed
 * as splashAnimation. Both inflate paths end in bind, which is also the entry point for a view
 * that is already inflated. The result keeps both references for its lifetime.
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

public final class DialogSplashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView splashAnimation;

  private DialogSplashBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView splashAnimation) {
    this.rootView = rootView;
    this.splashAnimation = splashAnimation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is false, so inflate returns the new root rather than parent, and that
    // root is what bind searches.
    View root = inflater.inflate(R.layout.dialog_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSplashBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The id in the layout is splash_animation, while the field is splashAnimation.
      id = R.id.splash_animation;
      LottieAnimationView splashAnimation = ViewBindings.findChildViewById(rootView, id);
      if (splashAnimation == null) {
        break missingId;
      }

      return new DialogSplashBinding((ConstraintLayout) rootView, splashAnimation);
    }
    // Example: with splash_animation absent, the message reads Missing required view with ID:
    // followed by the package-qualified name ending in id/splash_animation.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
