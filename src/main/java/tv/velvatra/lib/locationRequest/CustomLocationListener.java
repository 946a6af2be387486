/*
 * Receives location updates from the platform. For each non-null fix it copies the fix into
 * mLastLocation and saves its latitude and longitude through VelvatraLocationManager, using the
 * held Context. The provider enable, disable and status callbacks do nothing.
 */
package tv.velvatra.lib.locationRequest;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import tv.velvatra.lib.managers.VelvatraLocationManager;
import tv.velvatra.stream.firebase.utils.SnappLog;

public class CustomLocationListener implements LocationListener {
    Location mLastLocation;
    Context context;

    public CustomLocationListener(Context context, String provider) {
        Log.d("CustomLocationListner", "LocationListener: " + provider);
        // Starts as an empty Location tagged with the provider name; set later overwrites its
        // fields with each new fix.
        mLastLocation = new Location(provider);
        this.context = context;

    }


    @Override
    public void onLocationChanged(Location location) {

        if (location != null) {
            mLastLocation.set(location);
        }
        // Null updates are dropped here as well, so a null never reaches storage.
        if (location != null) {
            SnappLog.INSTANCE.logLocation("CustomLocationListener: onLocationChanged --->storeLastKnownLocation");
            VelvatraLocationManager.INSTANCE.storeLastKnownLocation(context, location.getLatitude(), location.getLongitude());
        }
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
}
