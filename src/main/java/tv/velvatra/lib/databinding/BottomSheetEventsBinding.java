/*
 * Binds the bottom_sheet_events layout, a RelativeLayout root holding one required RecyclerView,
 * to typed fields. Both inflate overloads end in bind. bind exposes the root under two names and
 * fails with the resource name of eventList if that list is absent.
 */
package tv.velvatra.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.velvatra.lib.R;

public final class BottomSheetEventsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The same object as the root. bind sets it through a cast rather than a lookup.
   */
  @NonNull
  public final RelativeLayout bottomSheetEvent;

  @NonNull
  public final RecyclerView eventList;

  private BottomSheetEventsBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout bottomSheetEvent, @NonNull RecyclerView eventList) {
    this.rootView = rootView;
    this.bottomSheetEvent = bottomSheetEvent;
    this.eventList = eventList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetEventsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetEventsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout root returns for bind. parent must be non-null if
    // attachToParent is true, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.bottom_sheet_events, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetEventsBinding bind(@NonNull View rootView) {
    // Looks up the required child; a missing id is reported below.
    int id;
    missingId: {
      // A root of any other class throws ClassCastException here, before eventList is searched.
      RelativeLayout bottomSheetEvent = (RelativeLayout) rootView;

      id = R.id.eventList;
      // The only child lookup. If it returns null, id still equals R.id.eventList and the message
      // names that id.
      RecyclerView eventList = ViewBindings.findChildViewById(rootView, id);
      if (eventList == null) {
        break missingId;
      }

      return new BottomSheetEventsBinding((RelativeLayout) rootView, bottomSheetEvent, eventList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
