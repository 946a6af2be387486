/*
 * Holds typed references to the views of the streaming-camera layout. The inflate overloads build
 * the view tree, attach it to a parent when asked, and pass the root to bind. bind looks up each
 * required child by id in a fixed order and builds the holder. The first lookup that returns null
 * stops the search, and the method throws an exception naming that id. The root must be a
 * ConstraintLayout, and it serves as both the binding root and contentMain.
 */
package tv.velvatra.stream.camera2.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.velvatra.stream.camera2.video.R;
import tv.velvatra.stream.camera2.video.cameraView.CameraView;
import tv.velvatra.stream.camera2.video.customViews.FinishingBroadcastingView;
import tv.velvatra.stream.camera2.video.customViews.InternetSpeedView;
import tv.velvatra.stream.camera2.video.customViews.MultiStateButton;
import tv.velvatra.stream.camera2.video.customViews.RotatePhoneAnimationView;
import tv.velvatra.stream.camera2.video.customViews.TimerView;

public final class FragmentStreamingCameraBinding implements ViewBinding {
  /**
   * The same object as contentMain, and the value getRoot returns.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CameraView cameraView;

  @NonNull
  public final ToggleButton captureButton;

  /**
   * Not found by id; bind casts the root itself into this field.
   */
  @NonNull
  public final ConstraintLayout contentMain;

  @NonNull
  public final ConstraintLayout contentToolbar;

  @NonNull
  public final FinishingBroadcastingView finishingBroadcastingView;

  @NonNull
  public final ImageView icExit;

  @NonNull
  public final MultiStateButton icSwitchCamera;

  @NonNull
  public final MultiStateButton icTorch;

  @NonNull
  public final ImageView imgAppLogo;

  @NonNull
  public final ImageView imgZoomOut;

  @NonNull
  public final InternetSpeedView internetSpeedView;

  @NonNull
  public final ProgressBar loadingProgressBar;

  @NonNull
  public final View overlay;

  @NonNull
  public final RotatePhoneAnimationView rotatePhoneAnimationView;

  @NonNull
  public final ImageView velvatraLogo;

  @NonNull
  public final TimerView timerView;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so no field is null.
   */
  private FragmentStreamingCameraBinding(@NonNull ConstraintLayout rootView,
      @NonNull CameraView cameraView, @NonNull ToggleButton captureButton,
      @NonNull ConstraintLayout contentMain, @NonNull ConstraintLayout contentToolbar,
      @NonNull FinishingBroadcastingView finishingBroadcastingView, @NonNull ImageView icExit,
      @NonNull MultiStateButton icSwitchCamera, @NonNull MultiStateButton icTorch,
      @NonNull ImageView imgAppLogo, @NonNull ImageView imgZoomOut,
      @NonNull InternetSpeedView internetSpeedView, @NonNull ProgressBar loadingProgressBar,
      @NonNull View overlay, @NonNull RotatePhoneAnimationView rotatePhoneAnimationView,
      @NonNull ImageView velvatraLogo, @NonNull TimerView timerView) {
    this.rootView = rootView;
    this.cameraView = cameraView;
    this.captureButton = captureButton;
    this.contentMain = contentMain;
    this.contentToolbar = contentToolbar;
    this.finishingBroadcastingView = finishingBroadcastingView;
    this.icExit = icExit;
    this.icSwitchCamera = icSwitchCamera;
    this.icTorch = icTorch;
    this.imgAppLogo = imgAppLogo;
    this.imgZoomOut = imgZoomOut;
    this.internetSpeedView = internetSpeedView;
    this.loadingProgressBar = loadingProgressBar;
    this.overlay = overlay;
    this.rotatePhoneAnimationView = rotatePhoneAnimationView;
    this.velvatraLogo = velvatraLogo;
    this.timerView = timerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the layout root that was passed to bind, not any parent it was added to.
    return rootView;
  }

  @NonNull
  public static FragmentStreamingCameraBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is left unattached and its XML layout parameters are not resolved
    // against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStreamingCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so that the root's layout parameters are built for it. Attaching is
    // always false here, so the call returns the layout root itself, and addView below does any
    // attaching.
    View root = inflater.inflate(R.layout.fragment_streaming_camera, parent, false);
    // If attachToParent is true, parent must be non-null, or the addView call fails.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStreamingCameraBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Each failed lookup breaks out of this labeled block to the throw below, so the constructor
    // is only reached when every view exists.
    missingId: {
      // Each id is stored in id before its lookup, so after a break the id names the view that was
      // missing.
      id = R.id.camera_view;
      // Searches the descendants of rootView and returns null when no view has this id.
      CameraView cameraView = ViewBindings.findChildViewById(rootView, id);
      if (cameraView == null) {
        break missingId;
      }

      id = R.id.capture_button;
      ToggleButton captureButton = ViewBindings.findChildViewById(rootView, id);
      if (captureButton == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, before any later
      // lookup runs.
      ConstraintLayout contentMain = (ConstraintLayout) rootView;

      id = R.id.contentToolbar;
      ConstraintLayout contentToolbar = ViewBindings.findChildViewById(rootView, id);
      if (contentToolbar == null) {
        break missingId;
      }

      id = R.id.finishing_broadcasting_view;
      FinishingBroadcastingView finishingBroadcastingView = ViewBindings.findChildViewById(rootView, id);
      if (finishingBroadcastingView == null) {
        break missingId;
      }

      id = R.id.ic_exit;
      ImageView icExit = ViewBindings.findChildViewById(rootView, id);
      if (icExit == null) {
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

      id = R.id.imgAppLogo;
      ImageView imgAppLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgAppLogo == null) {
        break missingId;
      }

      id = R.id.img_zoom_out;
      ImageView imgZoomOut = ViewBindings.findChildViewById(rootView, id);
      if (imgZoomOut == null) {
        break missingId;
      }

      id = R.id.internet_speed_view;
      InternetSpeedView internetSpeedView = ViewBindings.findChildViewById(rootView, id);
      if (internetSpeedView == null) {
        break missingId;
      }

      id = R.id.loading_progress_bar;
      ProgressBar loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      id = R.id.overlay;
      View overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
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

      id = R.id.timerView;
      TimerView timerView = ViewBindings.findChildViewById(rootView, id);
      if (timerView == null) {
        break missingId;
      }

      // The root is cast again for the rootView field, so rootView and contentMain hold the same
      // object.
      return new FragmentStreamingCameraBinding((ConstraintLayout) rootView, cameraView,
          captureButton, contentMain, contentToolbar, finishingBroadcastingView, icExit,
          icSwitchCamera, icTorch, imgAppLogo, imgZoomOut, internetSpeedView, loadingProgressBar,
          overlay, rotatePhoneAnimationView, velvatraLogo, timerView);
    }
    // Turns the numeric id into its resource name, such as one ending in "id/ic_torch", so the
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException, not a layout or inflation error.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
