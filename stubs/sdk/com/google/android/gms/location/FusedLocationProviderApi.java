// Stand-in for Google Play services (location): the fused location provider. Fixes come from
// Android's LocationManager: the GPS provider (for PRIORITY_HIGH_ACCURACY) and the network
// provider. getLastLocation returns the newest last known fix of the two; requestLocationUpdates
// asks LocationManager for updates on the main looper and hands each fix to the listener (at
// most one per fastest interval) while the client stays connected.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, Forwarder> forwarders = new HashMap<LocationListener, Forwarder>();

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location newest = null;
        for (String provider : providers(manager, true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager manager = locationManager(client);
        Forwarder forwarder = new Forwarder(client, manager, request, listener);
        forwarders.put(listener, forwarder);
        boolean highAccuracy = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY;
        for (String provider : providers(manager, highAccuracy)) {
            manager.requestLocationUpdates(provider, request.getInterval(), 0f, forwarder, Looper.getMainLooper());
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Forwarder forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            forwarder.manager.removeUpdates(forwarder);
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The providers this device has, of GPS (when wanted) and network. */
    private static List<String> providers(LocationManager manager, boolean withGps) {
        List<String> all = manager.getAllProviders();
        List<String> used = new ArrayList<String>();
        if (withGps && all.contains(LocationManager.GPS_PROVIDER)) {
            used.add(LocationManager.GPS_PROVIDER);
        }
        if (all.contains(LocationManager.NETWORK_PROVIDER)) {
            used.add(LocationManager.NETWORK_PROVIDER);
        }
        return used;
    }

    /** Hands Android's fixes on to one gms listener. */
    private class Forwarder implements android.location.LocationListener {
        final GoogleApiClient client;
        final LocationManager manager;
        final LocationRequest request;
        final LocationListener listener;
        long lastDelivered = -1;

        Forwarder(GoogleApiClient client, LocationManager manager, LocationRequest request, LocationListener listener) {
            this.client = client;
            this.manager = manager;
            this.request = request;
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (!client.isConnected()) {
                // The client went away: this registration ends.
                if (forwarders.get(listener) == this) {
                    forwarders.remove(listener);
                }
                manager.removeUpdates(this);
                return;
            }
            long now = android.os.SystemClock.elapsedRealtime();
            if (lastDelivered >= 0 && now - lastDelivered < request.getFastestInterval()) {
                return;
            }
            lastDelivered = now;
            listener.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, android.os.Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
