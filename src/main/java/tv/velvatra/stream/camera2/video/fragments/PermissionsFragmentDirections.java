/*
 * Produces a NavDirections object that pairs one navigation action id with a BroadcastModel
 * argument, ready to hand to a navigation controller. The static factory creates the action, and
 * setBroadcastModel can replace the value. getArguments packs the value into a Bundle under the
 * key "broadcastModel", the same key the Args classes' fromBundle methods read.
 */
package tv.velvatra.stream.camera2.video.fragments;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import java.io.Serializable;
import java.util.HashMap;

import tv.velvatra.stream.camera2.video.R;
import tv.velvatra.stream.camera2.video.pojos.BroadcastModel;

/**
 * Static-only holder; the private constructor prevents instances.
 */
public class PermissionsFragmentDirections {
  private PermissionsFragmentDirections() {
  }

  /**
   * Returns a fresh action on each call, so the setter on one result does not affect another.
   */
  @NonNull
  public static ActionPermissionsToCamera actionPermissionsToCamera(
      @NonNull BroadcastModel broadcastModel) {
    return new ActionPermissionsToCamera(broadcastModel);
  }

  public static class ActionPermissionsToCamera implements NavDirections {
    /**
     * Same raw map layout as the Args classes, keyed by the argument name.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionPermissionsToCamera(@NonNull BroadcastModel broadcastModel) {
      this.arguments.put("broadcastModel", broadcastModel);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionPermissionsToCamera setBroadcastModel(@NonNull BroadcastModel broadcastModel) {
      // Overwrites the stored model and returns this, so calls can be chained before navigating.
      this.arguments.put("broadcastModel", broadcastModel);
      return this;
    }

    /**
     * Builds a new Bundle on every call; a null model goes through the Parcelable branch because
     * Class.cast lets null through, and Parcelable is preferred over Serializable.
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("broadcastModel")) {
        BroadcastModel broadcastModel = (BroadcastModel) arguments.get("broadcastModel");
        if (Parcelable.class.isAssignableFrom(BroadcastModel.class) || broadcastModel == null) {
          __result.putParcelable("broadcastModel", Parcelable.class.cast(broadcastModel));
        } else if (Serializable.class.isAssignableFrom(BroadcastModel.class)) {
          __result.putSerializable("broadcastModel", Serializable.class.cast(broadcastModel));
        } else {
          throw new UnsupportedOperationException(BroadcastModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    /**
     * Resource id of this action in the navigation graph; it is also part of equals and hashCode.
     */
    @Override
    public int getActionId() {
      return R.id.action_permissions_to_camera;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public BroadcastModel getBroadcastModel() {
      return (BroadcastModel) arguments.get("broadcastModel");
    }

    /**
     * Two actions match only with the same class, the same key presence, equal models and the same
     * action id.
     */
    @Override
    @SuppressWarnings("unchecked")
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionPermissionsToCamera that = (ActionPermissionsToCamera) object;
      if (arguments.containsKey("broadcastModel") != that.arguments.containsKey("broadcastModel")) {
        return false;
      }
      if (getBroadcastModel() != null ? !getBroadcastModel().equals(that.getBroadcastModel()) : that.getBroadcastModel() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    /**
     * With model hash h and action id a, the result is (31 + h) * 31 + a; for h = 0 and a = 10
     * that is 961 + 10 = 971.
     */
    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getBroadcastModel() != null ? getBroadcastModel().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionPermissionsToCamera(actionId=" + getActionId() + "){"
          + "broadcastModel=" + getBroadcastModel()
          + "}";
    }
  }
}
