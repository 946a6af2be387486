/*
 * Ties the views of the status_view layout to typed fields, so callers can reach the dismiss
 * button, status text and container without their own lookups. inflate adds the layout's views
 * straight into the given parent and then passes that parent to bind, so the binding's root is the
 * parent and not a new view. bind can also wrap any existing hierarchy that holds the three IDs.
 */
package tv.velvatra.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.velvatra.lib.R;

public final class StatusViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Button btnDismiss;

  @NonNull
  public final TextView txtStatus;

  @NonNull
  public final RelativeLayout vwStatus;

  private StatusViewBinding(@NonNull View rootView, @NonNull Button btnDismiss,
      @NonNull TextView txtStatus, @NonNull RelativeLayout vwStatus) {
    this.rootView = rootView;
    this.btnDismiss = btnDismiss;
    this.txtStatus = txtStatus;
    this.vwStatus = vwStatus;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static StatusViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to parent and returns parent, so parent is passed on to
    // bind, which then finds the three views among its descendants.
    inflater.inflate(R.layout.status_view, parent);
    return bind(parent);
  }

  @NonNull
  public static StatusViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is set before each lookup so that, after a break out of this block, it still names the
    // view that was not found; reaching the return means all three views exist.
    missingId: {
      id = R.id.btnDismiss;
      Button btnDismiss = ViewBindings.findChildViewById(rootView, id);
      if (btnDismiss == null) {
        break missingId;
      }

      id = R.id.txtStatus;
      TextView txtStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtStatus == null) {
        break missingId;
      }

      id = R.id.vwStatus;
      RelativeLayout vwStatus = ViewBindings.findChildViewById(rootView, id);
      if (vwStatus == null) {
        break missingId;
      }

      return new StatusViewBinding((View) rootView, btnDismiss, txtStatus, vwStatus);
    }
    // For example, if txtStatus is absent, the message ends with the full resource name of
    // R.id.txtStatus in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
