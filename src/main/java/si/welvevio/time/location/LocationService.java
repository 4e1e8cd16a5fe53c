/*
 * Feeds fixes from the GPS and network providers into the LocationHelper it is given. The helper
 * keeps only the better fix. startLocationUpdates first hands the helper each enabled provider's
 * last known fix, then registers this listener for updates. stopLocationUpdates and disconnect
 * unregister the listener from every provider with one call. Both start and stop return at once
 * unless both location permissions are granted.
 */
package si.welvevio.time.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.List;

/**
 * Feeds the helper with fixes from the GPS and network providers. Without the location
 * permissions every call does nothing.
 */
public class LocationService implements LocationListener {
    /**
     * There is no distance filter, so only the 5 s interval limits how often a provider reports.
     */
    private static final long MIN_TIME_MS = 5000;
    private static final float MIN_DISTANCE_M = 0;
    /**
     * GPS is offered first. When the two last known fixes are within two minutes of each other,
     * the helper keeps the more accurate one, and the network fix wins a tie because it comes
     * second.
     */
    private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

    private final Activity _activity;
    private final LocationHelper _locationHelper;
    private final LocationManager _locationManager;

    /**
     * The helper is shared with the caller, which reads the best fix from it; this class only
     * writes to it.
     */
    public LocationService(Activity activity, LocationHelper locationHelper) {
        _activity = activity;
        _locationHelper = locationHelper;
        _locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public void startLocationUpdates() {
        if (!hasLocationPermission()) {
            return;
        }

        List<String> allProviders = _locationManager.getAllProviders();
        for (String provider : PROVIDERS) {
            // Skips providers the device lacks, since asking them for updates would throw, and
            // skips disabled ones.
            if (!allProviders.contains(provider) || !_locationManager.isProviderEnabled(provider)) {
                continue;
            }

            // The last known fix is used until a new one arrives.
            Location lastLocation = _locationManager.getLastKnownLocation(provider);
            if (lastLocation != null) {
                _locationHelper.updateLocation(lastLocation);
            }

            // The same listener is registered once per provider, so the single removeUpdates in
            // stop drops both registrations.
            _locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
        }
    }

    public void stopLocationUpdates() {
        if (!hasLocationPermission()) {
            return;
        }

        _locationManager.removeUpdates(this);
    }

    public void disconnect() {
        stopLocationUpdates();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes from both providers arrive here and compete in the helper under the same rules as
        // the last known ones.
        _locationHelper.updateLocation(location);
    }

    /**
     * With only coarse location granted this is false, so nothing is requested at all.
     */
    private boolean hasLocationPermission() {
        // Both are requested together by the main activity.
        return _activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && _activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
