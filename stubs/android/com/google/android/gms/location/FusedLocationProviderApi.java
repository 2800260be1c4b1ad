// Stand-in for Play services' FusedLocationProviderApi (play-services-location) on a device
// without Play services: each listener gets an android.location.LocationListener registered with
// LocationManager.GPS_PROVIDER, which forwards every fix to it on the calling thread's looper.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;

public class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        Map<Object, android.location.LocationListener> registrations = client.getLocationRegistrations();
        LocationManager locationManager = client.getLocationManager();
        android.location.LocationListener previous = registrations.remove(listener);
        if (previous != null) {
            locationManager.removeUpdates(previous);
        }
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        // The request's interval and priority are ignored: updates come from the GPS provider at
        // every fix (0 ms, 0 m), whereas the real fused provider honours the LocationRequest.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, forwarder, looper);
        registrations.put(listener, forwarder);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        android.location.LocationListener forwarder = client.getLocationRegistrations().remove(listener);
        if (forwarder != null) {
            client.getLocationManager().removeUpdates(forwarder);
        }
    }
}
