/*
 * Binds the bottom_sheet_chat layout's ConstraintLayout root and fifteen required children to
 * typed fields. The children are linear and frame containers, a RecyclerView, an EditText, images,
 * text views and a ProgressBar. Both inflate overloads create the root and delegate to bind. bind
 * reuses the root as bottomSheetChat, looks up each child in a fixed order, and throws a
 * NullPointerException naming the first id it cannot find. The returned binding keeps only final
 * references, so every field stays tied to the hierarchy bind received.
 */
package tv.velvatra.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.velvatra.lib.R;

public final class BottomSheetChatBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same object as rootView. bind sets it by casting the root, not by a child lookup, so it is
   * never reported missing.
   */
  @NonNull
  public final ConstraintLayout bottomSheetChat;

  @NonNull
  public final LinearLayout broadcastLayout;

  @NonNull
  public final LinearLayout chatBodyWrapper;

  @NonNull
  public final FrameLayout chatBodyWrapperFrame;

  @NonNull
  public final RecyclerView chatMessagesList;

  @NonNull
  public final FrameLayout frameUploadFiles;

  @NonNull
  public final ImageView imgCloseChat;

  @NonNull
  public final ImageView imgUploadFiles;

  @NonNull
  public final EditText newMessageTxt;

  @NonNull
  public final ImageView sendMessage;

  /**
   * Declared as a LinearLayout, so callers get container methods rather than Button ones through
   * this field.
   */
  @NonNull
  public final LinearLayout startBroadcastingBtn;

  @NonNull
  public final TextView tvChatEventLocation;

  @NonNull
  public final TextView tvChatEventName;

  @NonNull
  public final TextView tvEventNotActive;

  @NonNull
  public final ProgressBar uploadingProgress;

  @NonNull
  public final FrameLayout uploadingProgressWrapper;

  private BottomSheetChatBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bottomSheetChat, @NonNull LinearLayout broadcastLayout,
      @NonNull LinearLayout chatBodyWrapper, @NonNull FrameLayout chatBodyWrapperFrame,
      @NonNull RecyclerView chatMessagesList, @NonNull FrameLayout frameUploadFiles,
      @NonNull ImageView imgCloseChat, @NonNull ImageView imgUploadFiles,
      @NonNull EditText newMessageTxt, @NonNull ImageView sendMessage,
      @NonNull LinearLayout startBroadcastingBtn, @NonNull TextView tvChatEventLocation,
      @NonNull TextView tvChatEventName, @NonNull TextView tvEventNotActive,
      @NonNull ProgressBar uploadingProgress, @NonNull FrameLayout uploadingProgressWrapper) {
    this.rootView = rootView;
    this.bottomSheetChat = bottomSheetChat;
    this.broadcastLayout = broadcastLayout;
    this.chatBodyWrapper = chatBodyWrapper;
    this.chatBodyWrapperFrame = chatBodyWrapperFrame;
    this.chatMessagesList = chatMessagesList;
    this.frameUploadFiles = frameUploadFiles;
    this.imgCloseChat = imgCloseChat;
    this.imgUploadFiles = imgUploadFiles;
    this.newMessageTxt = newMessageTxt;
    this.sendMessage = sendMessage;
    this.startBroadcastingBtn = startBroadcastingBtn;
    this.tvChatEventLocation = tvChatEventLocation;
    this.tvChatEventName = tvChatEventName;
    this.tvEventNotActive = tvEventNotActive;
    this.uploadingProgress = uploadingProgress;
    this.uploadingProgressWrapper = uploadingProgressWrapper;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the ConstraintLayout root; bottomSheetChat refers to the same instance.
    return rootView;
  }

  @NonNull
  public static BottomSheetChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout root needed by bind. A non-null
    // parent only provides layout params until the manual addView.
    View root = inflater.inflate(R.layout.bottom_sheet_chat, parent, false);
    // parent must be non-null when attachToParent is true, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetChatBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing id is reported below.
    int id;
    // Every failed lookup breaks out with id set to the id just searched. For example, if
    // chatMessagesList is absent, the three lookups before it succeed and the message names
    // R.id.chatMessagesList.
    missingId: {
      // The root is cast here for bottomSheetChat and again for rootView in the return. A root
      // that is not a ConstraintLayout fails with ClassCastException before any child lookup.
      ConstraintLayout bottomSheetChat = (ConstraintLayout) rootView;

      id = R.id.broadcastLayout;
      LinearLayout broadcastLayout = ViewBindings.findChildViewById(rootView, id);
      if (broadcastLayout == null) {
        break missingId;
      }

      id = R.id.chatBodyWrapper;
      LinearLayout chatBodyWrapper = ViewBindings.findChildViewById(rootView, id);
      if (chatBodyWrapper == null) {
        break missingId;
      }

      id = R.id.chatBodyWrapperFrame;
      FrameLayout chatBodyWrapperFrame = ViewBindings.findChildViewById(rootView, id);
      if (chatBodyWrapperFrame == null) {
        break missingId;
      }

      id = R.id.chatMessagesList;
      // The binding holds only the RecyclerView. A caller must set its adapter and layout manager
      // before any items are shown.
      RecyclerView chatMessagesList = ViewBindings.findChildViewById(rootView, id);
      if (chatMessagesList == null) {
        break missingId;
      }

      id = R.id.frameUploadFiles;
      FrameLayout frameUploadFiles = ViewBindings.findChildViewById(rootView, id);
      if (frameUploadFiles == null) {
        break missingId;
      }

      id = R.id.imgCloseChat;
      ImageView imgCloseChat = ViewBindings.findChildViewById(rootView, id);
      if (imgCloseChat == null) {
        break missingId;
      }

      id = R.id.imgUploadFiles;
      ImageView imgUploadFiles = ViewBindings.findChildViewById(rootView, id);
      if (imgUploadFiles == null) {
        break missingId;
      }

      id = R.id.newMessageTxt;
      // Declared EditText, so input is read through this field's getText. A view of another class
      // under newMessageTxt fails with ClassCastException at this assignment.
      EditText newMessageTxt = ViewBindings.findChildViewById(rootView, id);
      if (newMessageTxt == null) {
        break missingId;
      }

      id = R.id.sendMessage;
      ImageView sendMessage = ViewBindings.findChildViewById(rootView, id);
      if (sendMessage == null) {
        break missingId;
      }

      id = R.id.startBroadcastingBtn;
      LinearLayout startBroadcastingBtn = ViewBindings.findChildViewById(rootView, id);
      if (startBroadcastingBtn == null) {
        break missingId;
      }

      id = R.id.tvChatEventLocation;
      TextView tvChatEventLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvChatEventLocation == null) {
        break missingId;
      }

      id = R.id.tvChatEventName;
      TextView tvChatEventName = ViewBindings.findChildViewById(rootView, id);
      if (tvChatEventName == null) {
        break missingId;
      }

      id = R.id.tvEventNotActive;
      TextView tvEventNotActive = ViewBindings.findChildViewById(rootView, id);
      if (tvEventNotActive == null) {
        break missingId;
      }

      id = R.id.uploadingProgress;
      // The ProgressBar and its wrapper frame are looked up separately, so each must be present
      // under its own id.
      ProgressBar uploadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (uploadingProgress == null) {
        break missingId;
      }

      id = R.id.uploadingProgressWrapper;
      FrameLayout uploadingProgressWrapper = ViewBindings.findChildViewById(rootView, id);
      if (uploadingProgressWrapper == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order. Many share LinearLayout, FrameLayout,
      // ImageView or TextView types, so a swap would compile but would bind the wrong views.
      return new BottomSheetChatBinding((ConstraintLayout) rootView, bottomSheetChat,
          broadcastLayout, chatBodyWrapper, chatBodyWrapperFrame, chatMessagesList,
          frameUploadFiles, imgCloseChat, imgUploadFiles, newMessageTxt, sendMessage,
          startBroadcastingBtn, tvChatEventLocation, tvChatEventName, tvEventNotActive,
          uploadingProgress, uploadingProgressWrapper);
    }
    // Converts the failed id into its full resource name for the exception message. Only the first
    // missing view is ever named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
