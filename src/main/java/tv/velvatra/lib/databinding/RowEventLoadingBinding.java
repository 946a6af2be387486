/*
 * Binds R.layout.row_event_loading: a LinearLayout root, also exposed as messageContent, holding a
 * ProgressBar and two text views for a main and a sub message. bind finds the progress bar, casts
 * the root, then finds the two text views, stopping at the first missing id with a
 * NullPointerException that names it. Both inflate overloads build the row and then call bind.
 */
package tv.velvatra.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.velvatra.lib.R;

public final class RowEventLoadingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar lookingEventsProgress;

  @NonNull
  public final LinearLayout messageContent;

  @NonNull
  public final TextView tvMainMessage;

  @NonNull
  public final TextView tvSubMessage;

  private RowEventLoadingBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar lookingEventsProgress, @NonNull LinearLayout messageContent,
      @NonNull TextView tvMainMessage, @NonNull TextView tvSubMessage) {
    this.rootView = rootView;
    this.lookingEventsProgress = lookingEventsProgress;
    this.messageContent = messageContent;
    this.tvMainMessage = tvMainMessage;
    this.tvSubMessage = tvSubMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowEventLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowEventLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_event_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowEventLoadingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The progress bar is looked up first, so when it is missing the error names
      // lookingEventsProgress even if the root is not a LinearLayout.
      id = R.id.lookingEventsProgress;
      ProgressBar lookingEventsProgress = ViewBindings.findChildViewById(rootView, id);
      if (lookingEventsProgress == null) {
        break missingId;
      }

      // messageContent is the root, cast between lookups; it is not searched for by id because the
      // lookup covers only the root's descendants. A wrong root type throws ClassCastException
      // here, before tvMainMessage and tvSubMessage are checked.
      LinearLayout messageContent = (LinearLayout) rootView;

      id = R.id.tvMainMessage;
      TextView tvMainMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMainMessage == null) {
        break missingId;
      }

      id = R.id.tvSubMessage;
      TextView tvSubMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvSubMessage == null) {
        break missingId;
      }

      // The root is cast again for the rootView field; it is the same object as messageContent.
      return new RowEventLoadingBinding((LinearLayout) rootView, lookingEventsProgress,
          messageContent, tvMainMessage, tvSubMessage);
    }
    // Example: with the progress bar and tvMainMessage present but tvSubMessage missing, id is
    // R.id.tvSubMessage when its name is read.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
