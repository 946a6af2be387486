/*
 * Runs as a WorkManager coroutine job that sends the reporter's FCM token to the server and then
 * stores one device location through VelvatraLocationManager. doWork creates the repository, the
 * fused location client and the request, then starts a 30-second timeout coroutine and calls
 * sendDataToServer. Whichever path finishes first calls killService, which cancels the timeout
 * job. doWork joins that job, so the worker ends at the first location, at a permission failure or
 * at the timeout.
 */
package tv.velvatra.lib.services

import android.app.NotificationManager
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.util.Log
import androidx.core.location.LocationManagerCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.velvatra.lib.helpers.NotificationHelper
import tv.velvatra.lib.helpers.PermissionsHelper
import tv.velvatra.lib.managers.VelvatraLocationManager
import tv.velvatra.lib.repository.AuthRepository
import tv.velvatra.stream.firebase.utils.SnappLog

class UpdaterDataWorker(
    context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {
    /**
     * Both are set in doWork and cleared by killService, so any later location call through them
     * does nothing.
     */
    private var locationRequest: LocationRequest? = null
    private var fusedLocationClient: FusedLocationProviderClient? = null
    private lateinit var authRepository: AuthRepository
    private var serviceTimeoutJob: Job? = null

    /**
     * Stores only the newest location of a batch, if there is one. It then stops after the first
     * delivery, because killService removes this callback and ends the wait in doWork.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            SnappLog.log("UpdaterDataWorker-> LocationCallback->  onLocationResult: $locationResult")
            val lastLocation = locationResult.lastLocation
            SnappLog.log("UpdaterDataWorker-> LocationCallback->  lastLocation: $lastLocation")
            SnappLog.logLocation("UpdaterDataWorker-> LocationCallback->  lastLocation: $lastLocation")
            lastLocation?.let {
                VelvatraLocationManager.storeLastKnownLocation(context, it.latitude, it.longitude)
            }
            killService()
        }
    }

    private fun cancelNotification() {
        val notificationManager =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(NotificationHelper.NOTIFICATION_UPLOAD_ID)
    }

    private fun doAfterTimeOutCompleted() {
        killService()
    }

    /**
     * High accuracy with a 100 ms interval asks for a fix as soon as possible. Only the first
     * result is used, since the callback stops further updates.
     */
    private fun initLocationRequest() {
        locationRequest = LocationRequest.create().apply {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            interval = 100
            fastestInterval = 100
        }
    }

    private fun isLocationEnabled(): Boolean {
        val locationManager = applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return LocationManagerCompat.isLocationEnabled(locationManager)
    }

    /**
     * Cancelling the timeout job lets the join in doWork return at once instead of waiting the
     * full 30 seconds. A repeated call only cancels a finished job and meets null fields.
     */
    internal fun killService() {
        SnappLog.log("UpdaterDataWorker-> killService")
        serviceTimeoutJob?.cancel()
        fusedLocationClient?.removeLocationUpdates(locationCallback)
        fusedLocationClient = null
        locationRequest = null
    }

    private suspend fun sendDataToServer() {
        SnappLog.log("UpdaterDataWorker-> sendDataToServer ")
        SnappLog.log("UpdaterDataWorker-> sendDataToServer is connection enabled ${isLocationEnabled()}")
        val fcmTokenResponse = authRepository.updateReporterFcmToken()
        SnappLog.log("UpdaterDataWorker: sendDataToServer-> fcmTokenResponse: $fcmTokenResponse")
        // Without location permission the worker stops here, so doWork returns after the token
        // update without storing a location.
        if (!PermissionsHelper.hasFusedLocationPermissions(applicationContext)) {
            killService()
            return
        }
        if (!isLocationEnabled()) {
            // Location is off: fall back to the last location the provider knows
            fusedLocationClient?.lastLocation?.addOnSuccessListener { location: Location? ->
                SnappLog.log("UpdaterDataWorker-> LocationCallback->  lastLocation: $location")
                location?.let {
                    VelvatraLocationManager.storeLastKnownLocation(applicationContext, it.latitude, it.longitude)
                }
                killService()
            }
        } else {
            // Updates arrive on the main looper. The worker keeps waiting in doWork until the
            // callback or the timeout calls killService.
            locationRequest?.let {
                fusedLocationClient?.requestLocationUpdates(it, locationCallback, Looper.getMainLooper())
            }
        }
    }

    /**
     * Any earlier timeout job is cancelled first, so only one is tracked. The new job runs in its
     * own IO scope.
     */
    private fun startServiceTimeout() {
        Log.d(TAG, "startServiceTimeout")
        serviceTimeoutJob?.cancel()
        // doWork waits on this job, which killService cancels and the timeout otherwise ends.
        serviceTimeoutJob = CoroutineScope(Dispatchers.IO).launch {
            delay(TIME_OUT_DELAY)
            doAfterTimeOutCompleted()
        }
    }

    /**
     * The client and the request must exist before sendDataToServer uses them. The timeout starts
     * before it, so the join below has a job to wait on; with no job, the join would return before
     * any location arrived.
     */
    override suspend fun doWork(): Result {
        authRepository = AuthRepository.getInstance(applicationContext)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(applicationContext)
        initLocationRequest()
        Log.d(TAG, "onStartCommand: ")
        startServiceTimeout()
        sendDataToServer()
        // Waits for the fix, the last known location or the timeout, then returns success whatever
        // the token response or location outcome.
        serviceTimeoutJob?.join()
        return Result.success()
    }

    companion object {
        private const val TAG = "UpdaterDataWorkerTag"
        /**
         * Thirty seconds is the longest time doWork waits for a location.
         */
        private const val TIME_OUT_DELAY = 30000L
    }
}
