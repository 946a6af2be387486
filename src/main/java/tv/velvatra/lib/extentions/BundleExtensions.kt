/*
 * Reads Serializable and Parcelable values from Bundle and Intent in a way that works across
 * Android versions, and checks the type of entries in a SavedStateHandle. Each Bundle or Intent
 * reader uses the typed getter on API 33 (TIRAMISU) and later. On older releases it falls back to
 * the deprecated untyped getter. The single-value readers safe-cast that result, so a missing key
 * or a value of another type gives null instead of throwing.
 */
package tv.velvatra.lib.extentions

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import java.io.Serializable
import java.util.ArrayList

/**
 * True only when the key exists and its value is Serializable; a key stored with a null value
 * gives false, because null is not an instance of any type.
 */
fun <T> SavedStateHandle.isSerializable(key: String): Boolean {
  return contains(key) && get<Any>(key) is Serializable
}

fun <T> SavedStateHandle.isParcelable(key: String): Boolean {
  return contains(key) && get<Any>(key) is Parcelable
}

/**
 * Inline with reified T lets T::class.java reach the typed getter and lets the as? check run
 * against the real class at runtime.
 */
inline fun <reified T : Serializable> Bundle.serializable(key: String): T? {
  return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    getSerializable(key, T::class.java)
  } else {
    @Suppress("DEPRECATION")
    getSerializable(key) as? T
  }
}

inline fun <reified T : Serializable> Intent.serializable(key: String): T? {
  return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    getSerializableExtra(key, T::class.java)
  } else {
    @Suppress("DEPRECATION")
    getSerializableExtra(key) as? T
  }
}

inline fun <reified T : Parcelable> Intent.parcelable(key: String): T? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getParcelableExtra(key, T::class.java)
    } else {
        @Suppress("DEPRECATION")
        getParcelableExtra<Parcelable>(key) as? T
    }
}

inline fun <reified T : Parcelable> Bundle.parcelable(key: String): T? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getParcelable(key, T::class.java)
    } else {
        @Suppress("DEPRECATION")
        getParcelable<Parcelable>(key) as? T
    }
}

/**
 * Below API 33 the untyped list getter is used with no cast, so the element type comes from the
 * declared return type rather than a runtime check.
 */
inline fun <reified T : Parcelable> Bundle.parcelableArrayList(key: String): ArrayList<T>? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getParcelableArrayList(key, T::class.java)
    } else {
        @Suppress("DEPRECATION")
        getParcelableArrayList(key)
    }
}

inline fun <reified T : Parcelable> Intent.parcelableArrayList(key: String): ArrayList<T>? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getParcelableArrayListExtra(key, T::class.java)
    } else {
        @Suppress("DEPRECATION")
        getParcelableArrayListExtra(key)
    }
}
