/*
 * Obtains an approximate device location from the network provider once per process and publishes
 * it, with a reverse-geocoded city, state, street and country, in public static fields. init
 * builds the single instance with the application context; the constructor reads the last known
 * location at once and also asks for one fresh fix, and each accepted location updates the same
 * fields and starts a background reverse-geocoding task. Readers must check hasGeo before using
 * latitude and longitude, and the place fields stay null until a lookup returns an address.
 */
package com.velverel.VTRENDSVicunha2.Utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.velverel.VTRENDSVicunha2.Constants;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class Geo {

    public static double latitude, longitude;
    public static boolean hasGeo = false;
    /**
     * Seconds since the epoch: taken from the system clock for a fresh fix, from the fix's own
     * time for the cached location.
     */
    public static long timestamp; // time in seconds

    /**
     * Filled from a background thread; each stays null until a lookup returns an address and keeps
     * its last value when a later lookup fails.
     */
    public static String lugar = null;
    public static String estado = null;
    public static String cidade = null;
    public static String pais = null;

    private LocationManager locationManager;
    private boolean providerEnabled;

    private static Geo instance;

    private Geo(Context ctx) {

        locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

        // With the network provider off no fresh fix is requested, but a cached last location can
        // still be used below.
        providerEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        LocationListener listener = new LocationListener() {
            public void onLocationChanged(Location location) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                timestamp = System.currentTimeMillis() / 1000;
                hasGeo = true;
                // Every fix starts its own geocoding task, so the cached location and this update
                // can lead to two lookups.
                getReverseGeo(ctx, location);
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };

        if (providerEnabled)
            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, listener, null);

        // Get the last known location from this provider.
        Location l =
                locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        // Accuracy is in metres; a cached fix of 1000 m or worse is ignored, leaving hasGeo false
        // until the single update arrives.
        if (l != null && l.getAccuracy() < 1000) {
            latitude = l.getLatitude();
            longitude = l.getLongitude();
            timestamp = l.getTime() / 1000;
            hasGeo = true;
            getReverseGeo(ctx, l);
        }
    }

    private void getReverseGeo(Context ctx, Location l) {
        // Geocoder.isPresent exists only from API 9, hence the version check; without a geocoder
        // backend the place fields stay null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Geocoder.isPresent())
            (new ReverseGeocodingTask(ctx)).execute(l);
    }

    private class ReverseGeocodingTask extends AsyncTask<Location, Void, Void> {
        Context mContext;

        public ReverseGeocodingTask(Context context) {
            super();
            mContext = context;
        }

        @Override
        protected Void doInBackground(Location... params) {
            // Locale.ENGLISH asks for place names in English where the geocoder supports it.
            Geocoder geocoder = new Geocoder(mContext, Locale.ENGLISH);

            Location loc = params[0];
            List<Address> addresses = null;
            try {
                // Asks for at most one address; an IOException is logged and the place fields are
                // left as they were.
                addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);

            } catch (IOException e) {
                LogTab.e(Constants.getLoggerName(),"", e);
            }

            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);

                cidade = address.getLocality();
                estado = address.getAdminArea();
                lugar = address.getThoroughfare();
                pais = address.getCountryName();

            }
            return null;
        }
    }


    /**
     * Only the first call creates the instance and requests a location; later calls do nothing.
     */
    public static void init(){
        if(instance == null )
            instance = new Geo(MyApplication.getAppContext());
    }

}
