/*
 * Binds chat_kit_view_message_input into an existing container: inflate pours the layout's views
 * straight into the given parent and then binds that parent, so the binding's root is the caller's
 * ViewGroup, not a view from the layout. bind expects an attachment button, its spacer, the text
 * input, the send button and its spacer under that root. It builds the binding only when all five
 * are found and otherwise throws NullPointerException naming the first missing id.
 */
package tv.velvatra.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.velvatra.lib.R;

public final class ChatKitViewMessageInputBinding implements ViewBinding {
  /**
   * Typed as View because the root is whichever container received the inflated views, not a type
   * fixed by the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageButton attachmentButton;

  @NonNull
  public final Space attachmentButtonSpace;

  @NonNull
  public final EditText messageInput;

  @NonNull
  public final ImageButton messageSendButton;

  @NonNull
  public final Space sendButtonSpace;

  private ChatKitViewMessageInputBinding(@NonNull View rootView,
      @NonNull ImageButton attachmentButton, @NonNull Space attachmentButtonSpace,
      @NonNull EditText messageInput, @NonNull ImageButton messageSendButton,
      @NonNull Space sendButtonSpace) {
    this.rootView = rootView;
    this.attachmentButton = attachmentButton;
    this.attachmentButtonSpace = attachmentButtonSpace;
    this.messageInput = messageInput;
    this.messageSendButton = messageSendButton;
    this.sendButtonSpace = sendButtonSpace;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * The only inflate overload; there is no detached form, so a parent is required.
   */
  @NonNull
  public static ChatKitViewMessageInputBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails here with the message "parent" before any inflation happens.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument LayoutInflater.inflate attaches the inflated views to the non-null parent.
    // Its return value is not needed because the parent itself is bound next.
    inflater.inflate(R.layout.chat_kit_view_message_input, parent);
    // Binding the parent makes getRoot() return the caller's container and makes the child lookups
    // search inside it.
    return bind(parent);
  }

  @NonNull
  public static ChatKitViewMessageInputBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // Each step stores its id before searching. For example, a missing messageInput leaves id at
    // R.id.messageInput and skips the two send-side lookups.
    missingId: {
      id = R.id.attachmentButton;
      ImageButton attachmentButton = ViewBindings.findChildViewById(rootView, id);
      if (attachmentButton == null) {
        break missingId;
      }

      id = R.id.attachmentButtonSpace;
      Space attachmentButtonSpace = ViewBindings.findChildViewById(rootView, id);
      if (attachmentButtonSpace == null) {
        break missingId;
      }

      id = R.id.messageInput;
      EditText messageInput = ViewBindings.findChildViewById(rootView, id);
      if (messageInput == null) {
        break missingId;
      }

      id = R.id.messageSendButton;
      ImageButton messageSendButton = ViewBindings.findChildViewById(rootView, id);
      if (messageSendButton == null) {
        break missingId;
      }

      id = R.id.sendButtonSpace;
      Space sendButtonSpace = ViewBindings.findChildViewById(rootView, id);
      if (sendButtonSpace == null) {
        break missingId;
      }

      // rootView is passed uncast, matching the View-typed field, so any container type is
      // accepted here.
      return new ChatKitViewMessageInputBinding(rootView, attachmentButton, attachmentButtonSpace,
          messageInput, messageSendButton, sendButtonSpace);
    }
    // Reached only via break; the id becomes its resource name so the message says which view is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
