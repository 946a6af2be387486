/*
 * Produces a NavDirections object that pairs one navigation action id with a required non-null
 * BroadcastModel, ready for a navigation controller. The static factory builds the action, and
 * setBroadcastModel replaces the value. Both reject null with IllegalArgumentException, so the map
 * always holds a non-null model. getArguments packs that model into a Bundle under
 * "broadcastModel", the key the Args classes read back.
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

public class VelvatraCameraFragmentDirections {
  /**
   * Static-only holder; the private constructor prevents instances.
   */
  private VelvatraCameraFragmentDirections() {
  }

  /**
   * Returns a new action on each call; a null model fails here through the constructor check.
   */
  @NonNull
  public static ActionCameraToPermissions actionCameraToPermissions(
      @NonNull BroadcastModel broadcastModel) {
    return new ActionCameraToPermissions(broadcastModel);
  }

  public static class ActionCameraToPermissions implements NavDirections {
    /**
     * Raw map keyed by the argument name, the same layout as the Args classes.
     */
    private final HashMap arguments = new HashMap();

    /**
     * Private, so the factory method is the only way to create an action.
     */
    @SuppressWarnings("unchecked")
    private ActionCameraToPermissions(@NonNull BroadcastModel broadcastModel) {
      if (broadcastModel == null) {
        throw new IllegalArgumentException("Argument \"broadcastModel\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("broadcastModel", broadcastModel);
    }

    /**
     * Replaces the model and returns this; null is refused, which keeps the non-null rule set by
     * the constructor.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public ActionCameraToPermissions setBroadcastModel(@NonNull BroadcastModel broadcastModel) {
      if (broadcastModel == null) {
        throw new IllegalArgumentException("Argument \"broadcastModel\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("broadcastModel", broadcastModel);
      return this;
    }

    /**
     * Builds a new Bundle on every call; since the model is never null here, the Parcelable branch
     * is taken only when BroadcastModel implements Parcelable.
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
     * Resource id of this action in the navigation graph; equals and hashCode both include it.
     */
    @Override
    public int getActionId() {
      return R.id.action_camera_to_permissions;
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
      ActionCameraToPermissions that = (ActionCameraToPermissions) object;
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
     * For model hash h and action id a, the result is (31 + h) * 31 + a; h = 5 and a = 10 give 36
     * * 31 + 10 = 1126.
     */
    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getBroadcastModel() != null ? getBroadcastModel().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    /**
     * Shows the action id and model for logging; it calls the model's own toString.
     */
    @Override
    public String toString() {
      return "ActionCameraToPermissions(actionId=" + getActionId() + "){"
          + "broadcastModel=" + getBroadcastModel()
          + "}";
    }
  }
}
