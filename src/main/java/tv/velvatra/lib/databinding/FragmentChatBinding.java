/*
 * Binds R.layout.fragment_chat, whose RelativeLayout root holds a MessageInput and a MessagesList
 * from the chatKit package. The root is exposed twice, through getRoot and as chatViewRoot. bind
 * casts the root first, then finds input and message_list by id and throws on the first one
 * missing. inflate creates the layout and then calls bind.
 */
package tv.velvatra.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.velvatra.lib.R;
import tv.velvatra.lib.chatKit.messages.MessageInput;
import tv.velvatra.lib.chatKit.messages.MessagesList;

public final class FragmentChatBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout chatViewRoot;

  @NonNull
  public final MessageInput input;

  @NonNull
  public final MessagesList messageList;

  private FragmentChatBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout chatViewRoot, @NonNull MessageInput input,
      @NonNull MessagesList messageList) {
    this.rootView = rootView;
    this.chatViewRoot = chatViewRoot;
    this.input = input;
    this.messageList = messageList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChatBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // chatViewRoot is the root view itself, so it is cast here instead of looked up. This cast
      // comes before any lookup, so a root of another type throws ClassCastException even if both
      // children exist.
      RelativeLayout chatViewRoot = (RelativeLayout) rootView;

      id = R.id.input;
      // input must be a MessageInput; a view of another class with this id throws
      // ClassCastException here.
      MessageInput input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      // The id is message_list, while the field is messageList.
      id = R.id.message_list;
      MessagesList messageList = ViewBindings.findChildViewById(rootView, id);
      if (messageList == null) {
        break missingId;
      }

      return new FragmentChatBinding((RelativeLayout) rootView, chatViewRoot, input, messageList);
    }
    // If input is found but message_list is not, id holds R.id.message_list and that name is
    // reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
