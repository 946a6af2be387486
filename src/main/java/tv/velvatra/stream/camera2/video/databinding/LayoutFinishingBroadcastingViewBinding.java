/*
 * Holds the progress bar and message text of the finishing-broadcast layout. inflate creates the
 * tree, attaches it to a parent when asked, and hands the root to bind. bind finds both children
 * by id, or throws naming the first one that is absent. The root must be a ConstraintLayout.
 */
package tv.velvatra.stream.camera2.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.velvatra.stream.camera2.video.R;

public final class LayoutFinishingBroadcastingViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar finalizingVideoProgress;

  @NonNull
  public final TextView tvProgressbarMessage;

  /**
   * Only reached from bind after both lookups have returned views.
   */
  private LayoutFinishingBroadcastingViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar finalizingVideoProgress, @NonNull TextView tvProgressbarMessage) {
    this.rootView = rootView;
    this.finalizingVideoProgress = finalizingVideoProgress;
    this.tvProgressbarMessage = tvProgressbarMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFinishingBroadcastingViewBinding inflate(@NonNull LayoutInflater inflater) {
    // The tree is inflated without a parent and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFinishingBroadcastingViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters; attaching happens below, so bind receives
    // the layout root.
    View root = inflater.inflate(R.layout.layout_finishing_broadcasting_view, parent, false);
    // Needs a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFinishingBroadcastingViewBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // A null lookup breaks to the throw, with id still set to the missing view.
    missingId: {
      id = R.id.finalizing_video_progress;
      ProgressBar finalizingVideoProgress = ViewBindings.findChildViewById(rootView, id);
      if (finalizingVideoProgress == null) {
        break missingId;
      }

      id = R.id.tv_progressbar_message;
      TextView tvProgressbarMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressbarMessage == null) {
        break missingId;
      }

      // A root of any type other than ConstraintLayout fails at this cast.
      return new LayoutFinishingBroadcastingViewBinding((ConstraintLayout) rootView,
          finalizingVideoProgress, tvProgressbarMessage);
    }
    // Resolves the id to its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
