package com.firebase.geofire;

import com.firebase.geofire.core.GeoHash;

/**
 * Stand-in for GeoFire 3's GeoFireUtils (GeoFire 2.3.1, which is served, lacks it): the geohash of a
 * location, at GeoFire's default precision of 10 characters, computed by geofire-common 2.3.1's GeoHash.
 */
public final class GeoFireUtils {
    private GeoFireUtils() {
    }

    public static String getGeoHashForLocation(GeoLocation location) {
        return new GeoHash(location).getGeoHashString();
    }
}
