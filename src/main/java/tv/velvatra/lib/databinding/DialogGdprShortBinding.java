/*
 * Holds the views of R.layout.dialog_gdpr_short: a ConstraintLayout root with a body and a title
 * text view, an agree and a disagree button, and a plain View named lineHorizontal. Both inflate
 * overloads build the tree and hand it to bind, which resolves the five children by id in a fixed
 * order and throws on the first absent one. The public fields are final, so the references never
 * change after construction.
 */
package tv.velvatra.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.velvatra.lib.R;

public final class DialogGdprShortBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView bodyTxt;

  @NonNull
  public final Button btnAgree;

  @NonNull
  public final Button btnDisagree;

  @NonNull
  public final View lineHorizontal;

  @NonNull
  public final TextView titleTxt;

  private DialogGdprShortBinding(@NonNull ConstraintLayout rootView, @NonNull TextView bodyTxt,
      @NonNull Button btnAgree, @NonNull Button btnDisagree, @NonNull View lineHorizontal,
      @NonNull TextView titleTxt) {
    this.rootView = rootView;
    this.bodyTxt = bodyTxt;
    this.btnAgree = btnAgree;
    this.btnDisagree = btnDisagree;
    this.lineHorizontal = lineHorizontal;
    this.titleTxt = titleTxt;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGdprShortBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGdprShortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the new root the parent's layout parameters
    // without adding it; the root is returned and added by hand only when attachToParent asks for
    // it.
    View root = inflater.inflate(R.layout.dialog_gdpr_short, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGdprShortBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order bodyTxt, btnAgree, btnDisagree, lineHorizontal, titleTxt. If two
    // are missing, the exception names the earlier one, because id is overwritten before each
    // lookup and the block exits at the first null.
    missingId: {
      id = R.id.bodyTxt;
      TextView bodyTxt = ViewBindings.findChildViewById(rootView, id);
      if (bodyTxt == null) {
        break missingId;
      }

      id = R.id.btnAgree;
      // findChildViewById is generic, so its result is cast to Button at this assignment; a view
      // with this id of another type raises ClassCastException instead of the missing-view error.
      Button btnAgree = ViewBindings.findChildViewById(rootView, id);
      if (btnAgree == null) {
        break missingId;
      }

      id = R.id.btnDisagree;
      Button btnDisagree = ViewBindings.findChildViewById(rootView, id);
      if (btnDisagree == null) {
        break missingId;
      }

      id = R.id.lineHorizontal;
      View lineHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (lineHorizontal == null) {
        break missingId;
      }

      id = R.id.titleTxt;
      TextView titleTxt = ViewBindings.findChildViewById(rootView, id);
      if (titleTxt == null) {
        break missingId;
      }

      return new DialogGdprShortBinding((ConstraintLayout) rootView, bodyTxt, btnAgree, btnDisagree,
          lineHorizontal, titleTxt);
    }
    // Reached only through a break, and each break follows an assignment to id, so the name always
    // matches the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
