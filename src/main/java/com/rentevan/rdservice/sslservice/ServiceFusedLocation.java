/*
 * Keeps the latest device position in the shared management preferences. onCreate builds a
 * high-accuracy location request and a GoogleApiClient, and onStartCommand connects that client.
 * onConnected registers for updates only when fine or coarse location is granted, and every update
 * is saved as LATITUDE and LONGITUDE strings; onDestroy disconnects the client.
 */
package com.rentevan.rdservice.sslservice;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;

import permission.PermissionChecker;

import app.core.DeviceInfoManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;

import java.text.DateFormat;
import java.util.Date;
import java.util.Objects;

import location.LocationApis;
import locationapi.LocationUpdateListener;

import app.location.FusedLocationApiImpl;

public class ServiceFusedLocation extends Service implements LocationUpdateListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public DeviceInfoManager preferences;
    public GoogleApiClient googleApiClient;
    public LocationRequest locationRequest;
    public Location lastLocation;
    public Double latitude, longitude;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        googleApiClient.disconnect();
    }

    /**
     * Does nothing until the first update arrives. Values are saved with Double's string form,
     * such as "12.9716", in two separate edits.
     */
    public final void saveLocation() {
        try {
            if (lastLocation != null) {
                latitude = lastLocation.getLatitude();
                longitude = lastLocation.getLongitude();
                preferences.managementPrefs.edit().putString("LATITUDE", latitude + "").apply();
                preferences.managementPrefs.edit().putString("LONGITUDE", longitude + "").apply();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        try {
            // Without either permission, the client stays connected but registers for no updates,
            // so the stored coordinates never change.
            if (PermissionChecker.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED ||
                    PermissionChecker.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED) {
                ((FusedLocationApiImpl) LocationApis.fusedLocationApi)
                        .requestLocationUpdates(googleApiClient, locationRequest, this);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            preferences = new DeviceInfoManager(this);
            try {
                locationRequest = new LocationRequest();
                // The interval is 1000 * 60 * 10 = 600,000 ms, or 10 minutes. The fastest interval
                // of 1000 ms still lets updates from other requesters arrive after only 1 second.
                locationRequest.setInterval(1000 * 60 * 10);
                locationRequest.setFastestInterval(1000);
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            } catch (Exception e) {
            }

            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
            builder.addApi(LocationApis.api);
            Objects.requireNonNull(this, "Listener must not be null");
            builder.connectionCallbacks.add(this);
            Objects.requireNonNull(this, "Listener must not be null");
            builder.connectionFailedListeners.add(this);
            googleApiClient = builder.build();
            // lastLocation is always null at this point, so this call writes nothing.
            saveLocation();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            // Kept so that saveLocation can read the newest position.
            lastLocation = location;
            DateFormat.getTimeInstance().format(new Date());
            saveLocation();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The client is built in onCreate, so onCreate must finish without error before the first
        // start command can connect it.
        googleApiClient.connect();
        return Service.START_STICKY;
    }
}
