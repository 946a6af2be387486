/*
 * Checks whether the camera's reported hardware level meets a required level, using the capability
 * order LEGACY < LIMITED < FULL < LEVEL_3 that the array fixes instead of comparing the raw
 * constants.
 */
package tv.velvatra.stream.camera2.video.utils

import android.hardware.camera2.CameraCharacteristics

internal fun CameraCharacteristics.isHardwareLevelSupported(requiredLevel: Int): Boolean {
    val sortedHwLevels = intArrayOf(
        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY,
        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED,
        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL,
        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3,
    )
    val deviceLevel = get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
    if (requiredLevel == deviceLevel) {
        return true
    }
    // Walks up the ranking: reaching the required level first means the device is at or above it.
    // Example: a LIMITED device against FULL meets LIMITED first and returns false.
    for (sortedLevel in sortedHwLevels) {
        if (requiredLevel == sortedLevel) {
            return true
        } else if (deviceLevel != null && deviceLevel == sortedLevel) {
            return false
        }
    }
    return false
}
