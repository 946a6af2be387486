/*
 * Gets one location and reports it as GPSCoordinates through LocationCallback.
 * requestSingleFusedUpdateLocation reads the fused client's last known location and falls back to
 * coordinates stored in shared preferences when that task fails or is canceled.
 * requestSingleUpdate instead asks LocationManager for one fresh update, using coarse accuracy
 * when the network provider is on and fine accuracy when only GPS is on. Both methods return
 * without any callback when PermissionsHelper reports missing permissions, and results arrive
 * asynchronously through listeners.
 */
package tv.velvatra.lib.locationRequest;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import tv.velvatra.lib.helpers.PermissionsHelper;

public class SingleShotLocationProvider {
    public interface LocationCallback {
        void onNewLocationAvailable(GPSCoordinates location);
    }

    /**
     * Plain holder of a latitude and longitude as doubles; both fields are public and mutable.
     */
    public static class GPSCoordinates {
        public double longitude;
        public double latitude;

        /**
         * The arguments take latitude first and longitude second, the same order as the double
         * overload, even though the fields are assigned longitude first.
         */
        public GPSCoordinates(float theLatitude, float theLongitude) {
            longitude = theLongitude;
            latitude = theLatitude;
        }

        public GPSCoordinates(double latitude, double longitude) {

            this.longitude = longitude;
            this.latitude = latitude;

        }


        // Falls back to the last location stored in shared preferences
        public GPSCoordinates(Context context) {
            // These values are read as floats from shared preferences, so they carry only float
            // precision, about seven significant digits. When nothing is stored, both read as 0,
            // which gives coordinates 0,0.
            this.latitude = context.getSharedPreferences("VELVATRA_PREFS", Context.MODE_PRIVATE).getFloat("LOCATION_LAT", 0);
            this.longitude = context.getSharedPreferences("VELVATRA_PREFS", Context.MODE_PRIVATE).getFloat("LOCATION_LNG", 0);
        }

    }


    /**
     * Uses the fused provider's cached last location rather than asking for a new fix, so the
     * result can be stale or absent.
     */
    public static void requestSingleFusedUpdateLocation(final Context context, final LocationCallback callback) {
        FusedLocationProviderClient fusedLocationClient = LocationServices.
                getFusedLocationProviderClient(context);
        // Without permission the method returns silently and the callback is never called.
        if (!PermissionsHelper.INSTANCE.hasFusedLocationPermissions(context)) {
            return;
        }
        // A task ends in exactly one of success, failure or cancellation, so at most one of the
        // listeners below that call the callback reports a location. The completion listener only
        // logs.
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {

                        // A successful task can still carry a null location when no fix is cached.
                        // In that case the callback is not called at all, unlike failure or
                        // cancellation, which report the stored coordinates.
                        if (location != null) {
                            GPSCoordinates gpsCoordinates = new GPSCoordinates(location.getLatitude(),
                                    location.getLongitude());
                            Log.d("TAG_SNAP", "onSuccess: " + location.getLatitude() + " - " + gpsCoordinates.latitude + " *** " + location.getLongitude() + " - " + gpsCoordinates.longitude);

                            callback.onNewLocationAvailable(gpsCoordinates);
                        }
                    }
                }).addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        // getResult is read only when isSuccessful is true, because reading it on
                        // a failed task throws.
                        Log.d("TAG_SNAP", "onComplete: mFusedLocationClient " + (task.isSuccessful() ? task.getResult() : null) + " ** " + task.getException());
                    }
                }).addOnCanceledListener(new OnCanceledListener() {
            /**
             * Called when the task for which this listener is registered was canceled successfully.
             * This handler will only be called if the underlying operation supports cancellation.
             */
            @Override
            public void onCanceled() {
                // Cancellation is handled like failure: the coordinates stored in shared
                // preferences are reported instead.
                Log.d("TAG_SNAP", "onCanceled: mFusedLocationClient addOnCanceledListener");
                callback.onNewLocationAvailable(new GPSCoordinates(context));
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d("TAG_SNAP", "onFailure: mFusedLocationClient addOnFailureListener");

                // Falls back to the last coordinates saved in shared preferences, which are 0,0 if
                // none were ever saved.
                callback.onNewLocationAvailable(new GPSCoordinates(context));
            }
        });
    }


    /**
     * Request any single update from location
     */
    public static void requestSingleUpdate(Context context, LocationCallback callback) {
        // The callback is never called when permission is missing, or when neither the network nor
        // the GPS provider is enabled.
        if (PermissionsHelper.INSTANCE.hasFusedLocationPermissions(context)) {

            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            // The network provider is checked first, so when both providers are enabled only the
            // coarse request below is made.
            if (locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {


                // A null looper below means results are delivered on the calling thread's looper; a
                // thread with none has them delivered on the main looper.
                Looper looper = Looper.myLooper() == null ? Looper.getMainLooper() : null;

                Criteria criteria = new Criteria();
                // The criteria, and not the name of the provider checked above, decide which
                // provider LocationManager uses for the single update.
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);

                if (!PermissionsHelper.INSTANCE.hasFusedLocationPermissions(context)) {
                    return;
                }
                // requestSingleUpdate delivers one fix to this listener and then stops, so the
                // callback fires at most once per call.
                locationManager.requestSingleUpdate(criteria, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        Log.d("TAG_SNAP", "onLocationChanged: " + location);
                        callback.onNewLocationAvailable(
                                new GPSCoordinates(location.getLatitude(),
                                        location.getLongitude()));
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }
                }, looper);
            } else {
                // As above, a thread with no looper has the result delivered on the main looper.
                if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // Reached only when the network provider is disabled or locationManager is
                    // null. A null locationManager also fails the check above, so that case ends
                    // with no callback.
                    Criteria criteria = new Criteria();
                    criteria.setAccuracy(Criteria.ACCURACY_FINE);
                    locationManager.requestSingleUpdate(criteria, new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            callback.onNewLocationAvailable(
                                    new GPSCoordinates(location.getLatitude(),
                                            location.getLongitude()));
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {
                        }

                    }, Looper.myLooper() == null ? Looper.getMainLooper() : null);
                }
            }
        }
    }

}
