package tv.velvatra.lib.managers

import android.annotation.SuppressLint
import android.content.Context
import android.location.Geocoder
import android.location.LocationManager
import android.os.Build
import android.os.Looper
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.velvatra.lib.helpers.PermissionsHelper
import tv.velvatra.lib.interfaces.IGeoLocationAddressCallback
import tv.velvatra.lib.locationRequest.CustomLocationListener
import tv.velvatra.lib.locationRequest.SingleShotLocationProvider
import tv.velvatra.lib.repository.AuthRepository
import tv.velvatra.lib.sharedPrefs.PrefsProvider
import tv.velvatra.stream.firebase.utils.SnappLog

/**
 * Follows the reporter's location: keeps the last fix in prefs, sends it to the reporter document
 * and names the place for events and broadcasts.
 */
object VelvatraLocationManager {
    private const val TAG = "VelvatraLocationManager"
    private const val LOCATION_UPDATE_INTERVAL = 60 * 1000L
    private const val LOCATION_UPDATE_DISTANCE = 50f

    private var locationListener: CustomLocationListener? = null

    /**
     * From Android Q, location updates reach an app in the background only with background
     * location access. Without it a single fix is taken now; otherwise the location manager keeps
     * sending updates until cancelLocationServices.
     */
    fun startLocationServiceByAndroidVersion() {
        val context = VelvatraSDKInternal.getApplicationContext() ?: return
        SnappLog.logLocation("$TAG-> startLocationServiceByAndroidVersion: ${Build.VERSION.SDK_INT}")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            && !PermissionsHelper.hasAccessBackgroundLocationPermission(context)
        ) {
            SingleShotLocationProvider.requestSingleFusedUpdateLocation(context) { location ->
                storeLastKnownLocation(context, location.latitude, location.longitude)
            }
        } else {
            startLocationUpdates(context)
        }
    }

    @SuppressLint("MissingPermission")
    private fun startLocationUpdates(context: Context) {
        if (!PermissionsHelper.hasFusedLocationPermissions(context)) return
        cancelLocationServices()
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val provider = if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            LocationManager.NETWORK_PROVIDER
        } else {
            LocationManager.GPS_PROVIDER
        }
        val listener = CustomLocationListener(context, provider)
        locationManager.requestLocationUpdates(
            provider,
            LOCATION_UPDATE_INTERVAL,
            LOCATION_UPDATE_DISTANCE,
            listener,
            Looper.getMainLooper()
        )
        locationListener = listener
    }

    fun cancelLocationServices() {
        SnappLog.logLocation("$TAG-> cancelLocationServices")
        val context = VelvatraSDKInternal.getApplicationContext() ?: return
        locationListener?.let {
            (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(it)
        }
        locationListener = null
    }

    /**
     * Keeps the fix in prefs, then sends it to the reporter document when a sample is due.
     */
    fun storeLastKnownLocation(context: Context, latitude: Double, longitude: Double) {
        SnappLog.logLocation("$TAG-> storeLastKnownLocation: $latitude, $longitude")
        PrefsProvider(context).putLocation(latitude, longitude)
        AuthRepository.getInstance(context).updateReporterLocation()
    }

    /**
     * Names the stored location (the town, else the first address line) on the main thread, or
     * calls onFailure when the geocoder knows no address there.
     */
    fun getLocationNameFromLatLang(context: Context, callback: IGeoLocationAddressCallback) {
        val coordinates = SingleShotLocationProvider.GPSCoordinates(context)
        CoroutineScope(Dispatchers.IO).launch {
            val shortAddress = try {
                Geocoder(context, Locale.getDefault())
                    .getFromLocation(coordinates.latitude, coordinates.longitude, 1)
                    ?.firstOrNull()
                    ?.let { it.locality ?: it.getAddressLine(0) }
            } catch (e: Exception) {
                SnappLog.logLocation("$TAG-> getLocationNameFromLatLang-> error: ${e.message}")
                null
            }
            withContext(Dispatchers.Main) {
                if (shortAddress.isNullOrEmpty()) callback.onFailure() else callback.onAddressName(shortAddress)
            }
        }
    }
}
