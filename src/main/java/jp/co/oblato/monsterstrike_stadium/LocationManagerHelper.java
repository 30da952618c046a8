package jp.co.oblato.monsterstrike_stadium;

import android.app.Activity;
import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

/**
 * Asks for network location updates for the activity, which is the LocationListener, and stops
 * them when the game pauses.
 */
public class LocationManagerHelper {

    private static final String TAG = "LocationManagerHelper";
    /**
     * Updates come at most once a minute (60000 ms) and after at least 100 m of movement.
     */
    private static final long MIN_TIME_MS = 60 * 1000;
    private static final float MIN_DISTANCE_M = 100;

    private static LocationManagerHelper sInstance = null;

    private LocationManager locationManager = null;
    private LocationListener listener = null;

    public static void setupSingleton() {
        if (sInstance == null) {
            sInstance = new LocationManagerHelper();
        }
    }

    public static void desposeSingleton() {
        sInstance = null;
    }

    public static void setup(Activity activity) {
        // Does nothing until setupSingleton has run.
        if (sInstance == null) {
            return;
        }
        sInstance.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The activity must implement LocationListener, or this cast throws ClassCastException.
        sInstance.listener = (LocationListener) activity;
        try {
            sInstance.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    MIN_TIME_MS, MIN_DISTANCE_M, sInstance.listener);
        } catch (SecurityException | IllegalArgumentException e) {
            // No location permission, or no network provider on this device.
            Log.d(TAG, "location updates unavailable: " + e);
        }
    }

    public static void locationServiceStop() {
        // Nothing is removed if setup never ran for this instance.
        if (sInstance != null && sInstance.listener != null) {
            sInstance.locationManager.removeUpdates(sInstance.listener);
        }
    }
}
