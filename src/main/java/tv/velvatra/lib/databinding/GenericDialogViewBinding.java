/*
 * Holds the views of R.layout.generic_dialog_view: a ConstraintLayout root with two buttons, a
 * title and a body text view, and a plain View divider. bind looks up the five children by id in
 * the order btnAction, btnDismiss, divider, tvBody, tvTitle. It either returns a holder with all
 * of them or throws naming the first absent id. The inflate overloads differ only in whether a
 * parent is given and whether the new root is added to it.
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

public final class GenericDialogViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnAction;

  @NonNull
  public final Button btnDismiss;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView tvBody;

  @NonNull
  public final TextView tvTitle;

  private GenericDialogViewBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnAction,
      @NonNull Button btnDismiss, @NonNull View divider, @NonNull TextView tvBody,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnAction = btnAction;
    this.btnDismiss = btnDismiss;
    this.divider = divider;
    this.tvBody = tvBody;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GenericDialogViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GenericDialogViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters only. The inflater does not attach because attachToRoot is
    // false, so the returned root is the layout's own ConstraintLayout.
    View root = inflater.inflate(R.layout.generic_dialog_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GenericDialogViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnAction;
      Button btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.btnDismiss;
      Button btnDismiss = ViewBindings.findChildViewById(rootView, id);
      if (btnDismiss == null) {
        break missingId;
      }

      id = R.id.divider;
      // divider is typed as View, so a view of any class with this id is accepted without a
      // ClassCastException.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.tvBody;
      TextView tvBody = ViewBindings.findChildViewById(rootView, id);
      if (tvBody == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout last, so a missing child is reported before a root of
      // the wrong type.
      return new GenericDialogViewBinding((ConstraintLayout) rootView, btnAction, btnDismiss,
          divider, tvBody, tvTitle);
    }
    // Example: if btnAction and tvTitle are both absent, the first lookup breaks out, id stays
    // R.id.btnAction, and only that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
