/*
 * Holds one required BroadcastModel argument and converts it between a Bundle, a SavedStateHandle
 * and a typed getter. The value sits in a raw HashMap under the key "broadcastModel". Every method
 * reads or writes it by that exact string, so renaming the key in one place breaks the round trip.
 * fromBundle and fromSavedStateHandle build an instance from incoming state and reject a missing
 * or null value. toBundle and toSavedStateHandle go the other way. The nested Builder makes a new
 * instance from a model, or an edited copy of an existing one.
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

public class PermissionsFragmentArgs implements NavArgs {
  /**
   * Raw, untyped store, so each getter casts on the way out; a value of another type would fail at
   * that cast, not when it is put in.
   */
  private final HashMap arguments = new HashMap();

  /**
   * Empty instance used by the static factories, which fill the map themselves.
   */
  private PermissionsFragmentArgs() {
  }

  /**
   * Copies the given map, so later changes to a Builder's map do not reach an instance already
   * built; the BroadcastModel object itself is shared, not copied.
   */
  @SuppressWarnings("unchecked")

  private PermissionsFragmentArgs(@NonNull HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  /**
   * Reads the required model from a Bundle and throws IllegalArgumentException when the key is
   * absent or maps to null, so a returned instance always holds a non-null model.
   */
  @NonNull
  @SuppressWarnings("unchecked")
  public static PermissionsFragmentArgs fromBundle(@NonNull Bundle bundle) {
    PermissionsFragmentArgs __result = new PermissionsFragmentArgs();
    // A Bundle needs a class loader that can see app classes before it can rebuild a custom
    // Parcelable or Serializable, so this must come before the get below.
    bundle.setClassLoader(PermissionsFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("broadcastModel")) {
      // Checks the BroadcastModel type, not the value, so it gives the same answer on every call;
      // the method throws UnsupportedOperationException only when the class implements neither
      // interface.
      if (Parcelable.class.isAssignableFrom(BroadcastModel.class) || Serializable.class.isAssignableFrom(BroadcastModel.class)) {
        BroadcastModel broadcastModel = (BroadcastModel) bundle.get("broadcastModel");
        if (broadcastModel == null) {
          throw new IllegalArgumentException("Argument \"broadcastModel\" is marked as non-null but was passed a null value.");
        }
        __result.arguments.put("broadcastModel", broadcastModel);
      } else {
        throw new UnsupportedOperationException(BroadcastModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      throw new IllegalArgumentException("Required argument \"broadcastModel\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  /**
   * Same contract as fromBundle but for a SavedStateHandle, which needs no class loader setup: a
   * missing key or a null value throws IllegalArgumentException.
   */
  @NonNull
  @SuppressWarnings("unchecked")
  public static PermissionsFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    PermissionsFragmentArgs __result = new PermissionsFragmentArgs();
    if (savedStateHandle.contains("broadcastModel")) {
      BroadcastModel broadcastModel = (BroadcastModel) savedStateHandle.get("broadcastModel");
      if (broadcastModel == null) {
        throw new IllegalArgumentException("Argument \"broadcastModel\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("broadcastModel", broadcastModel);
    } else {
      throw new IllegalArgumentException("Required argument \"broadcastModel\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  /**
   * Never returns null: every factory and Builder path either stores a non-null model under the
   * key or throws.
   */
  @NonNull
  @SuppressWarnings("unchecked")
  public BroadcastModel getBroadcastModel() {
    return (BroadcastModel) arguments.get("broadcastModel");
  }

  /**
   * Writes the model back under the same key; when the map lacks the key, the Bundle comes back
   * empty.
   */
  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("broadcastModel")) {
      BroadcastModel broadcastModel = (BroadcastModel) arguments.get("broadcastModel");
      // A null value takes the Parcelable branch because Class.cast passes null through; otherwise
      // Parcelable is tried first, so a class implementing both interfaces is stored as a
      // Parcelable.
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
   * Mirrors toBundle for a SavedStateHandle, with the same branch order and the same exception
   * when BroadcastModel implements neither interface.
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
   * Equal only to an instance of the exact same class whose map agrees on having the key and holds
   * a model that BroadcastModel.equals accepts.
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
    PermissionsFragmentArgs that = (PermissionsFragmentArgs) object;
    if (arguments.containsKey("broadcastModel") != that.arguments.containsKey("broadcastModel")) {
      return false;
    }
    if (getBroadcastModel() != null ? !getBroadcastModel().equals(that.getBroadcastModel()) : that.getBroadcastModel() != null) {
      return false;
    }
    return true;
  }

  /**
   * Folds the model's hash h in as 31 * 1 + h, so a model hashing to 5 gives 36 and a null model
   * gives 31; this matches equals only while BroadcastModel keeps its own equals and hashCode
   * consistent.
   */
  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + (getBroadcastModel() != null ? getBroadcastModel().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "PermissionsFragmentArgs{"
        + "broadcastModel=" + getBroadcastModel()
        + "}";
  }

  /**
   * Each call to build copies the Builder's current map, so build can run more than once and later
   * setter calls do not change earlier results.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * Copies the original's map, so setting a new model here leaves the original untouched.
     */
    @SuppressWarnings("unchecked")
    public Builder(@NonNull PermissionsFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    /**
     * Rejects null up front, so every Builder starts with a non-null model under the key.
     */
    @SuppressWarnings("unchecked")
    public Builder(@NonNull BroadcastModel broadcastModel) {
      if (broadcastModel == null) {
        throw new IllegalArgumentException("Argument \"broadcastModel\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("broadcastModel", broadcastModel);
    }

    @NonNull
    public PermissionsFragmentArgs build() {
      PermissionsFragmentArgs result = new PermissionsFragmentArgs(arguments);
      return result;
    }

    /**
     * Replaces the model and returns this for chaining; null is refused with
     * IllegalArgumentException.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setBroadcastModel(@NonNull BroadcastModel broadcastModel) {
      if (broadcastModel == null) {
        throw new IllegalArgumentException("Argument \"broadcastModel\" is marked as non-null but was passed a null value.");
      }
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
