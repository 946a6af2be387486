/*
 * Holds one BroadcastModel argument and converts it between a Bundle, a SavedStateHandle and a
 * typed getter, keyed by the string "broadcastModel" throughout. fromBundle and
 * fromSavedStateHandle throw only when the key is absent. A key present with a null value passes
 * through and is stored as null. toBundle and toSavedStateHandle write the value back with the
 * same key. The nested Builder makes instances from a model, or as an edited copy of an existing
 * instance. Neither the Builder nor its setter checks for null.
 */
package tv.velvatra.stream.camera2.video.fragments;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

import tv.velvatra.stream.camera2.video.pojos.BroadcastModel;

public class VelvatraCameraFragmentArgs implements NavArgs {
  /**
   * Raw map, so each getter casts its value; a wrongly typed entry would fail at that cast.
   */
  private final HashMap arguments = new HashMap();

  /**
   * Empty instance for the static factories to fill.
   */
  private VelvatraCameraFragmentArgs() {
  }

  /**
   * Copies the Builder's map, so later Builder edits do not change this instance; the model object
   * is shared, not copied.
   */
  @SuppressWarnings("unchecked")

  private VelvatraCameraFragmentArgs(@NonNull HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  /**
   * Reads the model from a Bundle; only a missing key raises IllegalArgumentException, and a null
   * stored under the key becomes a null model.
   */
  @NonNull
  @SuppressWarnings("unchecked")
  public static VelvatraCameraFragmentArgs fromBundle(@NonNull Bundle bundle) {
    VelvatraCameraFragmentArgs __result = new VelvatraCameraFragmentArgs();
    // Lets the Bundle rebuild a custom Parcelable or Serializable with the app's class loader; it
    // must run before the get below.
    bundle.setClassLoader(VelvatraCameraFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("broadcastModel")) {
      BroadcastModel broadcastModel;
      // Tests the BroadcastModel type, not the value, so it gives the same answer on every call;
      // UnsupportedOperationException is thrown only when the class implements neither interface.
      if (Parcelable.class.isAssignableFrom(BroadcastModel.class) || Serializable.class.isAssignableFrom(BroadcastModel.class)) {
        broadcastModel = (BroadcastModel) bundle.get("broadcastModel");
      } else {
        throw new UnsupportedOperationException(BroadcastModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      __result.arguments.put("broadcastModel", broadcastModel);
    } else {
      throw new IllegalArgumentException("Required argument \"broadcastModel\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  /**
   * Same contract as fromBundle for a SavedStateHandle: a missing key throws, and a null value is
   * kept as it is.
   */
  @NonNull
  @SuppressWarnings("unchecked")
  public static VelvatraCameraFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    VelvatraCameraFragmentArgs __result = new VelvatraCameraFragmentArgs();
    if (savedStateHandle.contains("broadcastModel")) {
      BroadcastModel broadcastModel;
      broadcastModel = (BroadcastModel) savedStateHandle.get("broadcastModel");
      __result.arguments.put("broadcastModel", broadcastModel);
    } else {
      throw new IllegalArgumentException("Required argument \"broadcastModel\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  /**
   * Returns the stored model, which is null when a null was read from the source or passed to the
   * Builder.
   */
  @NonNull
  @SuppressWarnings("unchecked")
  public BroadcastModel getBroadcastModel() {
    return (BroadcastModel) arguments.get("broadcastModel");
  }

  /**
   * Produces an empty Bundle when the map lacks the key; otherwise writes the model under the same
   * key.
   */
  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("broadcastModel")) {
      BroadcastModel broadcastModel = (BroadcastModel) arguments.get("broadcastModel");
      // A null value goes through the Parcelable branch because Class.cast passes null through;
      // Parcelable is tried before Serializable.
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
   * Mirrors toBundle for a SavedStateHandle, with the same branch order and the same exception.
   */
  @NonNull
  @SuppressWarnings("unchecked")
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("broadcastModel")) {
      BroadcastModel broadcastModel = (BroadcastModel) arguments.get("broadcastModel");
      if (Parcelable.class.isAssignableFrom(BroadcastModel.class) || broadcastModel == null) {
        __result.set("broadcastModel", Parcelable.class.cast(broadcastModel));
      } else if (Serializable.class.isAssignableFrom(BroadcastModel.class)) {
        __result.set("broadcastModel", Serializable.class.cast(broadcastModel));
      } else {
        throw new UnsupportedOperationException(BroadcastModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    return __result;
  }

  /**
   * Equal only to an instance of the exact same class with the same key presence and an equal or
   * equally null model.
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
    VelvatraCameraFragmentArgs that = (VelvatraCameraFragmentArgs) object;
    if (arguments.containsKey("broadcastModel") != that.arguments.containsKey("broadcastModel")) {
      return false;
    }
    if (getBroadcastModel() != null ? !getBroadcastModel().equals(that.getBroadcastModel()) : that.getBroadcastModel() != null) {
      return false;
    }
    return true;
  }

  /**
   * Gives 31 * 1 + h for a model hash h, for example 36 when h is 5, and 31 for a null model.
   */
  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + (getBroadcastModel() != null ? getBroadcastModel().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "VelvatraCameraFragmentArgs{"
        + "broadcastModel=" + getBroadcastModel()
        + "}";
  }

  /**
   * build copies the current map on every call, so one Builder can produce several independent
   * instances.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * Copies the original's map, so edits here leave the original unchanged.
     */
    @SuppressWarnings("unchecked")
    public Builder(@NonNull VelvatraCameraFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    /**
     * Stores the given model as it is, including null.
     */
    @SuppressWarnings("unchecked")
    public Builder(@NonNull BroadcastModel broadcastModel) {
      this.arguments.put("broadcastModel", broadcastModel);
    }

    @NonNull
    public VelvatraCameraFragmentArgs build() {
      VelvatraCameraFragmentArgs result = new VelvatraCameraFragmentArgs(arguments);
      return result;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setBroadcastModel(@NonNull BroadcastModel broadcastModel) {
      this.arguments.put("broadcastModel", broadcastModel);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public BroadcastModel getBroadcastModel() {
      return (BroadcastModel) arguments.get("broadcastModel");
    }
  }
}
