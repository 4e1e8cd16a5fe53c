/*
 * Holds a latitude and longitude pair as single-precision floats.
 */
package si.welvevio.time.api.clocking;

public class GpsLocation {
    public float Latitude;
    public float Longitude;
}
