/*
 * Holds typed references to every required view of the activity_wowza_camera layout. These include
 * a WZCameraView preview, four MultiStateButton controls, a FragmentContainerView, and status,
 * timer and progress overlays. Callers go through either inflate overload or wrap an existing
 * hierarchy with bind, and both paths end in bind. bind resolves nineteen children by id in a
 * fixed order and stores the RelativeLayout root twice, as rootView and as cameraViewRoot. If any
 * lookup fails, no binding is created and a NullPointerException names the first missing id.
 */
package tv.velvatra.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wowza.gocoder.sdk.api.devices.WZCameraView;

import tv.velvatra.lib.R;
import tv.velvatra.lib.customViews.MultiStateButton;
import tv.velvatra.lib.customViews.StatusView;
import tv.velvatra.lib.customViews.TimerView;
import tv.velvatra.stream.camera2.video.customViews.RotatePhoneAnimationView;

public final class ActivityWowzaCameraBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView appLogo;

  @NonNull
  public final WZCameraView cameraPreview;

  @NonNull
  public final LinearLayout cameraView;

  /**
   * The same object as rootView. bind assigns it from the root itself rather than from a child
   * lookup, so it can never be reported missing.
   */
  @NonNull
  public final RelativeLayout cameraViewRoot;

  /**
   * Typed only as View, so the layout may use any view class under center_view without this field
   * changing.
   */
  @NonNull
  public final View centerView;

  /**
   * The binding holds only the container view. Nothing in this class attaches a fragment to it.
   */
  @NonNull
  public final FragmentContainerView chatFragmentFrame;

  @NonNull
  public final ProgressBar finalizingVideoProgress;

  @NonNull
  public final MultiStateButton icBroadcast;

  @NonNull
  public final ImageView icExit;

  @NonNull
  public final MultiStateButton icSettings;

  @NonNull
  public final MultiStateButton icSwitchCamera;

  @NonNull
  public final MultiStateButton icTorch;

  @NonNull
  public final RelativeLayout rlFinalizingVideo;

  @NonNull
  public final RotatePhoneAnimationView rotatePhoneAnimationView;

  @NonNull
  public final ImageView velvatraLogo;

  @NonNull
  public final ImageView speedTestProgressGif;

  @NonNull
  public final RelativeLayout speedTestProgressWrapper;

  @NonNull
  public final StatusView statusView;

  @NonNull
  public final TimerView txtTimer;

  @NonNull
  public final RelativeLayout uiContainer;

  private ActivityWowzaCameraBinding(@NonNull RelativeLayout rootView, @NonNull ImageView appLogo,
      @NonNull WZCameraView cameraPreview, @NonNull LinearLayout cameraView,
      @NonNull RelativeLayout cameraViewRoot, @NonNull View centerView,
      @NonNull FragmentContainerView chatFragmentFrame, @NonNull ProgressBar finalizingVideoProgress,
      @NonNull MultiStateButton icBroadcast, @NonNull ImageView icExit,
      @NonNull MultiStateButton icSettings, @NonNull MultiStateButton icSwitchCamera,
      @NonNull MultiStateButton icTorch, @NonNull RelativeLayout rlFinalizingVideo,
      @NonNull RotatePhoneAnimationView rotatePhoneAnimationView, @NonNull ImageView velvatraLogo,
      @NonNull ImageView speedTestProgressGif, @NonNull RelativeLayout speedTestProgressWrapper,
      @NonNull StatusView statusView, @NonNull TimerView txtTimer,
      @NonNull RelativeLayout uiContainer) {
    this.rootView = rootView;
    this.appLogo = appLogo;
    this.cameraPreview = cameraPreview;
    this.cameraView = cameraView;
    this.cameraViewRoot = cameraViewRoot;
    this.centerView = centerView;
    this.chatFragmentFrame = chatFragmentFrame;
    this.finalizingVideoProgress = finalizingVideoProgress;
    this.icBroadcast = icBroadcast;
    this.icExit = icExit;
    this.icSettings = icSettings;
    this.icSwitchCamera = icSwitchCamera;
    this.icTorch = icTorch;
    this.rlFinalizingVideo = rlFinalizingVideo;
    this.rotatePhoneAnimationView = rotatePhoneAnimationView;
    this.velvatraLogo = velvatraLogo;
    this.speedTestProgressGif = speedTestProgressGif;
    this.speedTestProgressWrapper = speedTestProgressWrapper;
    this.statusView = statusView;
    this.txtTimer = txtTimer;
    this.uiContainer = uiContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWowzaCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWowzaCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the layout root, not parent, is returned for bind. A non-null
    // parent still shapes the root's layout params.
    View root = inflater.inflate(R.layout.activity_wowza_camera, parent, false);
    // parent must be non-null here, otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWowzaCameraBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing id is reported below.
    int id;
    // Lookups run top to bottom and stop at the first null. For example, if ic_exit and
    // ui_container are both absent, the break happens with id equal to R.id.ic_exit, ui_container
    // is never searched, and only ic_exit is named in the exception.
    missingId: {
      id = R.id.app_logo;
      // findChildViewById takes its target type from the assigned variable. A view of a different
      // class under this id therefore throws ClassCastException at the assignment rather than
      // yielding null.
      ImageView appLogo = ViewBindings.findChildViewById(rootView, id);
      if (appLogo == null) {
        break missingId;
      }

      id = R.id.cameraPreview;
      WZCameraView cameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreview == null) {
        break missingId;
      }

      id = R.id.cameraView;
      LinearLayout cameraView = ViewBindings.findChildViewById(rootView, id);
      if (cameraView == null) {
        break missingId;
      }

      // No lookup here, because the root itself serves as cameraViewRoot. A root that is not a
      // RelativeLayout throws ClassCastException at this point, before center_view and the later
      // children are searched.
      RelativeLayout cameraViewRoot = (RelativeLayout) rootView;

      id = R.id.center_view;
      View centerView = ViewBindings.findChildViewById(rootView, id);
      if (centerView == null) {
        break missingId;
      }

      id = R.id.chat_fragment_frame;
      FragmentContainerView chatFragmentFrame = ViewBindings.findChildViewById(rootView, id);
      if (chatFragmentFrame == null) {
        break missingId;
      }

      id = R.id.finalizing_video_progress;
      ProgressBar finalizingVideoProgress = ViewBindings.findChildViewById(rootView, id);
      if (finalizingVideoProgress == null) {
        break missingId;
      }

      id = R.id.ic_broadcast;
      // MultiStateButton is a custom view from this library. Like every lookup here, a view of
      // another class under ic_broadcast fails with ClassCastException, not with the missing-id
      // message.
      MultiStateButton icBroadcast = ViewBindings.findChildViewById(rootView, id);
      if (icBroadcast == null) {
        break missingId;
      }

      id = R.id.ic_exit;
      ImageView icExit = ViewBindings.findChildViewById(rootView, id);
      if (icExit == null) {
        break missingId;
      }

      id = R.id.ic_settings;
      MultiStateButton icSettings = ViewBindings.findChildViewById(rootView, id);
      if (icSettings == null) {
        break missingId;
      }

      id = R.id.ic_switch_camera;
      MultiStateButton icSwitchCamera = ViewBindings.findChildViewById(rootView, id);
      if (icSwitchCamera == null) {
        break missingId;
      }

      id = R.id.ic_torch;
      MultiStateButton icTorch = ViewBindings.findChildViewById(rootView, id);
      if (icTorch == null) {
        break missingId;
      }

      id = R.id.rl_finalizing_video;
      RelativeLayout rlFinalizingVideo = ViewBindings.findChildViewById(rootView, id);
      if (rlFinalizingVideo == null) {
        break missingId;
      }

      id = R.id.rotate_phone_animation_view;
      RotatePhoneAnimationView rotatePhoneAnimationView = ViewBindings.findChildViewById(rootView, id);
      if (rotatePhoneAnimationView == null) {
        break missingId;
      }

      id = R.id.velvatra_logo;
      ImageView velvatraLogo = ViewBindings.findChildViewById(rootView, id);
      if (velvatraLogo == null) {
        break missingId;
      }

      id = R.id.speedTest_progress_gif;
      ImageView speedTestProgressGif = ViewBindings.findChildViewById(rootView, id);
      if (speedTestProgressGif == null) {
        break missingId;
      }

      id = R.id.speedTest_progress_wrapper;
      RelativeLayout speedTestProgressWrapper = ViewBindings.findChildViewById(rootView, id);
      if (speedTestProgressWrapper == null) {
        break missingId;
      }

      id = R.id.statusView;
      StatusView statusView = ViewBindings.findChildViewById(rootView, id);
      if (statusView == null) {
        break missingId;
      }

      id = R.id.txtTimer;
      TimerView txtTimer = ViewBindings.findChildViewById(rootView, id);
      if (txtTimer == null) {
        break missingId;
      }

      id = R.id.ui_container;
      RelativeLayout uiContainer = ViewBindings.findChildViewById(rootView, id);
      if (uiContainer == null) {
        break missingId;
      }

      // Arguments must follow the private constructor's parameter order. Several share a type
      // (ImageView, MultiStateButton, RelativeLayout), so swapping two of them would still compile
      // but would bind the wrong views.
      return new ActivityWowzaCameraBinding((RelativeLayout) rootView, appLogo, cameraPreview,
          cameraView, cameraViewRoot, centerView, chatFragmentFrame, finalizingVideoProgress,
          icBroadcast, icExit, icSettings, icSwitchCamera, icTorch, rlFinalizingVideo,
          rotatePhoneAnimationView, velvatraLogo, speedTestProgressGif, speedTestProgressWrapper,
          statusView, txtTimer, uiContainer);
    }
    // Turns the failed id into its package:type/entry resource name, so the exception message
    // identifies which layout entry is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
