/*
 * Wraps the activity_broadcasting layout: a root ConstraintLayout holding two
 * FragmentContainerView hosts and a Guideline. inflate builds the tree and hands it to bind, which
 * looks up the three descendants by id. bind stores the root twice, once as the private root and
 * once as mainLayout. A missing descendant makes bind throw rather than return a partial binding.
 */
package tv.velvatra.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.velvatra.lib.R;

public final class ActivityBroadcastingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FragmentContainerView chatFragmentFrame;

  @NonNull
  public final Guideline guidelineCenter;

  /**
   * Always the same object as rootView; see bind.
   */
  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final FragmentContainerView navHostFragment;

  private ActivityBroadcastingBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView chatFragmentFrame, @NonNull Guideline guidelineCenter,
      @NonNull ConstraintLayout mainLayout, @NonNull FragmentContainerView navHostFragment) {
    this.rootView = rootView;
    this.chatFragmentFrame = chatFragmentFrame;
    this.guidelineCenter = guidelineCenter;
    this.mainLayout = mainLayout;
    this.navHostFragment = navHostFragment;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBroadcastingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBroadcastingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the layout's root. Attaching happens only
    // through addView below, which throws NullPointerException if attachToParent is true and
    // parent is null.
    View root = inflater.inflate(R.layout.activity_broadcasting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBroadcastingBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.chat_fragment_frame;
      FragmentContainerView chatFragmentFrame = ViewBindings.findChildViewById(rootView, id);
      if (chatFragmentFrame == null) {
        break missingId;
      }

      id = R.id.guidelineCenter;
      Guideline guidelineCenter = ViewBindings.findChildViewById(rootView, id);
      if (guidelineCenter == null) {
        break missingId;
      }

      // mainLayout is the root itself, taken by cast because findChildViewById only searches below
      // the root. It needs no null check and leaves id untouched, so a later missing view is still
      // reported by its own id.
      ConstraintLayout mainLayout = (ConstraintLayout) rootView;

      id = R.id.nav_host_fragment;
      FragmentContainerView navHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (navHostFragment == null) {
        break missingId;
      }

      return new ActivityBroadcastingBinding((ConstraintLayout) rootView, chatFragmentFrame,
          guidelineCenter, mainLayout, navHostFragment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
