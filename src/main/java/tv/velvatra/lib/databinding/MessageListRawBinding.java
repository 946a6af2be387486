/*
 * Binds one R.layout.message_list_raw item under a RelativeLayout root. It holds text views for a
 * message from the other party and one from the user, plus a nested RelativeLayout videoChatInvite
 * with its own text and a join button. bind looks up all five by id in declared order and throws
 * on the first one missing, so all five must exist in the inflated tree for bind to succeed.
 */
package tv.velvatra.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.velvatra.lib.R;

public final class MessageListRawBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView interlocutorMessageTxt;

  @NonNull
  public final Button joinVideoChatButton;

  @NonNull
  public final TextView myMessageTxt;

  @NonNull
  public final RelativeLayout videoChatInvite;

  @NonNull
  public final TextView videoChatInviteText;

  private MessageListRawBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView interlocutorMessageTxt, @NonNull Button joinVideoChatButton,
      @NonNull TextView myMessageTxt, @NonNull RelativeLayout videoChatInvite,
      @NonNull TextView videoChatInviteText) {
    this.rootView = rootView;
    this.interlocutorMessageTxt = interlocutorMessageTxt;
    this.joinVideoChatButton = joinVideoChatButton;
    this.myMessageTxt = myMessageTxt;
    this.videoChatInvite = videoChatInvite;
    this.videoChatInviteText = videoChatInviteText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageListRawBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageListRawBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate always hands bind the new root. Adding it to parent happens after inflation, so bind
    // sees the same tree whether or not it is attached.
    View root = inflater.inflate(R.layout.message_list_raw, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageListRawBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.interlocutorMessageTxt;
      TextView interlocutorMessageTxt = ViewBindings.findChildViewById(rootView, id);
      if (interlocutorMessageTxt == null) {
        break missingId;
      }

      id = R.id.joinVideoChatButton;
      // joinVideoChatButton and videoChatInviteText are searched from rootView, not from
      // videoChatInvite, so they resolve wherever they sit under the root.
      Button joinVideoChatButton = ViewBindings.findChildViewById(rootView, id);
      if (joinVideoChatButton == null) {
        break missingId;
      }

      id = R.id.myMessageTxt;
      TextView myMessageTxt = ViewBindings.findChildViewById(rootView, id);
      if (myMessageTxt == null) {
        break missingId;
      }

      id = R.id.videoChatInvite;
      // If the view with id videoChatInvite is not a RelativeLayout, this assignment throws
      // ClassCastException.
      RelativeLayout videoChatInvite = ViewBindings.findChildViewById(rootView, id);
      if (videoChatInvite == null) {
        break missingId;
      }

      id = R.id.videoChatInviteText;
      TextView videoChatInviteText = ViewBindings.findChildViewById(rootView, id);
      if (videoChatInviteText == null) {
        break missingId;
      }

      return new MessageListRawBinding((RelativeLayout) rootView, interlocutorMessageTxt,
          joinVideoChatButton, myMessageTxt, videoChatInvite, videoChatInviteText);
    }
    // Example: a layout that lacks only videoChatInviteText passes four lookups, leaves id at
    // R.id.videoChatInviteText and reports that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
