/*
 * Groups several clocking entries into one request as an array.
 */
package si.welvevio.time.api.clocking;

public class AddClockingRequest {
    public AddClockingRequestData[] Clockings;
}
