package si.welvevio.time.location;

import android.location.Location;

/**
 * Keeps the best location fix it has been given.
 */
public class LocationHelper {
    private static final long TWO_MINUTES = 1000 * 60 * 2;

    private Location _currentBestLocation;

    public Location getCurrentBestLocation() {
        return _currentBestLocation;
    }

    public void updateLocation(Location location) {
        if (isBetterLocation(location, _currentBestLocation)) {
            _currentBestLocation = location;
        }
    }

    /**
     * A fix newer by more than two minutes wins, one older by more than two minutes loses;
     * otherwise the more accurate one wins (the new one on a tie).
     */
    private static boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            return true;
        }

        long timeDelta = location.getTime() - currentBestLocation.getTime();
        if (timeDelta > TWO_MINUTES) {
            return true;
        }
        if (timeDelta < -TWO_MINUTES) {
            return false;
        }

        return location.getAccuracy() <= currentBestLocation.getAccuracy();
    }
}
