/*
 * Picks a location provider the same way in both methods: GPS when it is enabled, otherwise
 * network, otherwise none. One method returns the cached last fix from that provider, or null when
 * no provider is enabled; the other registers a listener for updates and reports whether a
 * provider was found.
 */
package com.quavalor.jy.qiche.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.List;

public class LocationUtils {

    public static Location getLastKnownLocation(Context context) {
        LocationManager locationManager;
        locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        String providerName = null;
        List<String> providers = locationManager.getProviders(true);  // 限定获取可用状态的 providers
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            providerName = LocationManager.GPS_PROVIDER;
        } else {
            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                providerName = LocationManager.NETWORK_PROVIDER;
            }
        }
        if (providerName == null) {
            return null;
        }
        // Even with an enabled provider this can be null when that provider has no cached fix yet.
        return locationManager.getLastKnownLocation(providerName);
    }

    public static boolean requestLocationUpdates(Context context, LocationListener listener) {
        LocationManager locationManager;
        locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        String providerName = null;
        List<String> providers = locationManager.getProviders(true);  // 限定获取可用状态的 providers
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            providerName = LocationManager.GPS_PROVIDER;
        } else {
            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                providerName = LocationManager.NETWORK_PROVIDER;
            }
        }
        if (providerName == null) {
            return false;
        }
        // Updates come at most every 3000 ms and only after a movement of at least 1 metre.
        locationManager.requestLocationUpdates(providerName, 3000, 1, listener);
        return true;
    }
}
