/*
 * Describes one clocking: a time string, event id, GPS position and online flag.
 */
package si.welvevio.time.api.clocking;

public class AddClockingRequestData {
    public String DateTime;
    public String EventId;
    public GpsLocation GpsLocation;
    public boolean IsOnline;
}
