/*
 * Wraps the bottom_sheet_new_event layout so callers reach its close icon, create button, two text
 * fields and title label through typed fields instead of repeated lookups. A binding comes from
 * either inflate overload, which both end in bind, or from calling bind directly on a view tree
 * already inflated from this layout. bind resolves every child id first and only then calls the
 * private constructor, so an instance exists only when all five child views were found. Otherwise
 * it throws NullPointerException naming the first absent id.
 */
package tv.velvatra.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.velvatra.lib.R;

public final class BottomSheetNewEventBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Holds the same RelativeLayout object as rootView, because bind casts the root itself instead
   * of looking up a child, so getRoot() == bottomSheetCreateEvent.
   */
  @NonNull
  public final RelativeLayout bottomSheetCreateEvent;

  @NonNull
  public final ImageView closeEventCreator;

  @NonNull
  public final Button createEventBtn;

  @NonNull
  public final EditText eventNameEdit;

  @NonNull
  public final EditText eventPosition;

  @NonNull
  public final TextView newEventName;

  private BottomSheetNewEventBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout bottomSheetCreateEvent, @NonNull ImageView closeEventCreator,
      @NonNull Button createEventBtn, @NonNull EditText eventNameEdit,
      @NonNull EditText eventPosition, @NonNull TextView newEventName) {
    this.rootView = rootView;
    this.bottomSheetCreateEvent = bottomSheetCreateEvent;
    this.closeEventCreator = closeEventCreator;
    this.createEventBtn = createEventBtn;
    this.eventNameEdit = eventNameEdit;
    this.eventPosition = eventPosition;
    this.newEventName = newEventName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflate(inflater, null, false): the layout is inflated with no parent and left
   * detached, so the caller must add getRoot() to a view hierarchy itself.
   */
  @NonNull
  public static BottomSheetNewEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetNewEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false for attaching, so parent only supplies layout params. When
    // attachToParent is true the root is added by addView below, which requires parent to be
    // non-null in that case.
    View root = inflater.inflate(R.layout.bottom_sheet_new_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetNewEventBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    RelativeLayout bottomSheetCreateEvent = (RelativeLayout) rootView;

    // Records the id being looked up, so that after a break out of the labelled block the code
    // below knows which view was absent.
    int id;
    missingId: {
      id = R.id.closeEventCreator;
      ImageView closeEventCreator = ViewBindings.findChildViewById(rootView, id);
      if (closeEventCreator == null) {
        break missingId;
      }

      id = R.id.createEventBtn;
      Button createEventBtn = ViewBindings.findChildViewById(rootView, id);
      if (createEventBtn == null) {
        break missingId;
      }

      id = R.id.eventNameEdit;
      EditText eventNameEdit = ViewBindings.findChildViewById(rootView, id);
      if (eventNameEdit == null) {
        break missingId;
      }

      id = R.id.eventPosition;
      EditText eventPosition = ViewBindings.findChildViewById(rootView, id);
      if (eventPosition == null) {
        break missingId;
      }

      id = R.id.newEventName;
      TextView newEventName = ViewBindings.findChildViewById(rootView, id);
      if (newEventName == null) {
        break missingId;
      }

      return new BottomSheetNewEventBinding((RelativeLayout) rootView, bottomSheetCreateEvent,
          closeEventCreator, createEventBtn, eventNameEdit, eventPosition, newEventName);
    }
    // Reached only through a break. The numeric id is turned into its resource name, of the form
    // package:id/eventPosition, so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
