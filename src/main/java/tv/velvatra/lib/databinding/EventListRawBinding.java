/*
 * Holds the five required views of an R.layout.event_list_raw row under a RelativeLayout root.
 * Three are text views, for the badge, title and description, and two are image views, for the
 * cover and an icon. bind resolves them by id in the order the fields are declared and throws on
 * the first one it cannot find, so a partly matching layout never yields a holder. inflate creates
 * the row and then calls bind.
 */
package tv.velvatra.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.velvatra.lib.R;

public final class EventListRawBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView chatBadge;

  @NonNull
  public final ImageView eventCover;

  @NonNull
  public final TextView eventDescription;

  @NonNull
  public final TextView eventTitle;

  @NonNull
  public final ImageView globalEventIcon;

  private EventListRawBinding(@NonNull RelativeLayout rootView, @NonNull TextView chatBadge,
      @NonNull ImageView eventCover, @NonNull TextView eventDescription,
      @NonNull TextView eventTitle, @NonNull ImageView globalEventIcon) {
    this.rootView = rootView;
    this.chatBadge = chatBadge;
    this.eventCover = eventCover;
    this.eventDescription = eventDescription;
    this.eventTitle = eventTitle;
    this.globalEventIcon = globalEventIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EventListRawBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EventListRawBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is created detached and added only when attachToParent is true, which keeps the
    // returned root as this row. With attachToParent true, parent must not be null, or addView
    // throws.
    View root = inflater.inflate(R.layout.event_list_raw, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventListRawBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so the code after the block can name the view that was
    // missing.
    missingId: {
      id = R.id.chatBadge;
      TextView chatBadge = ViewBindings.findChildViewById(rootView, id);
      if (chatBadge == null) {
        break missingId;
      }

      id = R.id.eventCover;
      // Image lookups like this one cast on assignment; a TextView carrying eventCover's id would
      // throw ClassCastException rather than the missing-view exception.
      ImageView eventCover = ViewBindings.findChildViewById(rootView, id);
      if (eventCover == null) {
        break missingId;
      }

      id = R.id.eventDescription;
      TextView eventDescription = ViewBindings.findChildViewById(rootView, id);
      if (eventDescription == null) {
        break missingId;
      }

      id = R.id.eventTitle;
      TextView eventTitle = ViewBindings.findChildViewById(rootView, id);
      if (eventTitle == null) {
        break missingId;
      }

      id = R.id.globalEventIcon;
      ImageView globalEventIcon = ViewBindings.findChildViewById(rootView, id);
      if (globalEventIcon == null) {
        break missingId;
      }

      // All five lookups have passed. The only failure left is the cast of the root, which throws
      // if the row root is not a RelativeLayout.
      return new EventListRawBinding((RelativeLayout) rootView, chatBadge, eventCover,
          eventDescription, eventTitle, globalEventIcon);
    }
    // getResourceName turns the int id back into its full name for the message: the package name
    // followed by id/globalEventIcon when that is the view missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
