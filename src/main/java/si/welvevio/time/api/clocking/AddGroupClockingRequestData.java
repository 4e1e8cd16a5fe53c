/*
 * Adds an array of user id strings to the single-clocking fields.
 */
package si.welvevio.time.api.clocking;

public class AddGroupClockingRequestData extends AddClockingRequestData {
    public String[] UserIds;
}
