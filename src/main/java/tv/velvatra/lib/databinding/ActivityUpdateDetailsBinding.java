/*
 * Binds the activity_update_details layout to typed final fields, so callers reach its views
 * without repeated id lookups. Both inflate overloads produce the root view and hand it to bind.
 * bind finds five required children under a ScrollView root and fails with the missing view's
 * resource name if any is absent. getRoot returns the same root that bind received, so that is the
 * view a caller installs or adds to a hierarchy.
 */
package tv.velvatra.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.hdodenhof.circleimageview.CircleImageView;

import tv.velvatra.lib.R;

public final class ActivityUpdateDetailsBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
   * ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnSaveDetails;

  @NonNull
  public final CircleImageView civProfileImage;

  @NonNull
  public final EditText etNickname;

  @NonNull
  public final ImageView imgEdit;

  @NonNull
  public final TextView tvEdit;

  private ActivityUpdateDetailsBinding(@NonNull ScrollView rootView,
      @NonNull Button btnSaveDetails, @NonNull CircleImageView civProfileImage,
      @NonNull EditText etNickname, @NonNull ImageView imgEdit, @NonNull TextView tvEdit) {
    this.rootView = rootView;
    this.btnSaveDetails = btnSaveDetails;
    this.civProfileImage = civProfileImage;
    this.etNickname = etNickname;
    this.imgEdit = imgEdit;
    this.tvEdit = tvEdit;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUpdateDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUpdateDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater returns the layout's own root, which bind needs,
    // rather than parent. A non-null parent still supplies matching layout params, and attaching
    // is done by hand just below.
    View root = inflater.inflate(R.layout.activity_update_details, parent, false);
    // parent must be non-null when attachToParent is true, otherwise addView is called on null and
    // throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUpdateDetailsBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing id is reported below.
    int id;
    // Each failed lookup breaks out of this block with id still holding the id that was searched,
    // so the code after the block reports exactly that view. For example, if only et_nickname is
    // absent, the first two lookups pass and the message names R.id.et_nickname.
    missingId: {
      id = R.id.btnSaveDetails;
      Button btnSaveDetails = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveDetails == null) {
        break missingId;
      }

      id = R.id.civProfileImage;
      CircleImageView civProfileImage = ViewBindings.findChildViewById(rootView, id);
      if (civProfileImage == null) {
        break missingId;
      }

      id = R.id.et_nickname;
      EditText etNickname = ViewBindings.findChildViewById(rootView, id);
      if (etNickname == null) {
        break missingId;
      }

      id = R.id.imgEdit;
      ImageView imgEdit = ViewBindings.findChildViewById(rootView, id);
      if (imgEdit == null) {
        break missingId;
      }

      id = R.id.tvEdit;
      TextView tvEdit = ViewBindings.findChildViewById(rootView, id);
      if (tvEdit == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ScrollView. Any other root type throws
      // ClassCastException here, even after every child was found.
      return new ActivityUpdateDetailsBinding((ScrollView) rootView, btnSaveDetails,
          civProfileImage, etNickname, imgEdit, tvEdit);
    }
    // getResourceName yields the full package:type/entry form, so the exception message shows a
    // readable name instead of a raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
