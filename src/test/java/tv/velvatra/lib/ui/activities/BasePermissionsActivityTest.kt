package tv.velvatra.lib.ui.activities

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The permission results that BasePermissionsActivity hands its screens (the map's location and
 * storage requests rest on them).
 */
@RunWith(RobolectricTestRunner::class)
class BasePermissionsActivityTest {

    /** A screen that records the permission hooks it hears. */
    class ProbeActivity : BaseActivity() {
        val heard = mutableListOf<String>()
        fun askBackgroundLocation() = askAccessBackgroundLocationPermissionsDialog()
        override fun doAfterPermissionsGranted(grantedPermissionCode: Int) { heard += "granted $grantedPermissionCode" }
        override fun doAfterPermissionDenied(deniedPermissionCode: Int) { heard += "denied $deniedPermissionCode" }
        override fun setRootView(): View = View(this)
        override fun getBundle(bundle: Bundle?) {}
        override fun beforeInit() {}
        override fun initViews() {}
        override fun setDefaultViewsBehaviour() {}
        override fun afterInit() {}
        override fun setViewsClickListener() {}
        override fun subscribeToViewModel() {}
    }

    private val activity = Robolectric.buildActivity(ProbeActivity::class.java).setup().get()

    @Test
    fun backgroundLocationGrantIsReportedWithItsOwnCode() {
        shadowOf(activity).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        activity.askBackgroundLocation()
        assertEquals(listOf("granted 160"), activity.heard)
    }

    @Test
    fun storageDenialIsReportedOnlyWhileStorageIsMissing() {
        // From Android Q on, the app's storage needs no permission: a denial there changes nothing.
        val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(permission, true)
        activity.onRequestPermissionsResult(151, arrayOf(permission), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(emptyList<String>(), activity.heard)
    }
}
