// Stand-in for Play services' GoogleApiClient (play-services-base) on a device without Play
// services: connect() always succeeds and reports onConnected on the main looper; disconnect()
// drops the location updates that were requested through this client.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        // Location is the only API there is here, and the connection never fails.
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, connectionCallbacks);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable reportConnected = this::onConnectedOnMainLooper;
    // Location listeners registered through this client (gms listener -> Android listener).
    private final Map<Object, android.location.LocationListener> locationRegistrations = new LinkedHashMap<>();
    private boolean connecting;
    private boolean connected;

    GoogleApiClient(Context context, List<ConnectionCallbacks> connectionCallbacks) {
        this.context = context;
        this.connectionCallbacks = new ArrayList<>(connectionCallbacks);
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        mainHandler.post(reportConnected);
    }

    private void onConnectedOnMainLooper() {
        if (!connecting) {
            return;
        }
        connecting = false;
        connected = true;
        for (ConnectionCallbacks callbacks : new ArrayList<>(connectionCallbacks)) {
            callbacks.onConnected(null);
        }
    }

    public void disconnect() {
        mainHandler.removeCallbacks(reportConnected);
        connecting = false;
        connected = false;
        android.location.LocationManager locationManager = getLocationManager();
        for (android.location.LocationListener registration : locationRegistrations.values()) {
            locationManager.removeUpdates(registration);
        }
        locationRegistrations.clear();
    }

    public boolean isConnected() {
        return connected;
    }

    /** Used by the fused location stand-in, which keeps its registrations on the client. */
    public Map<Object, android.location.LocationListener> getLocationRegistrations() {
        return locationRegistrations;
    }

    /** Used by the fused location stand-in. */
    public android.location.LocationManager getLocationManager() {
        return (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
