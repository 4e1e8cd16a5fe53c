/*
 * Adds an integer presence status code to the inherited user identity fields.
 */
package si.welvevio.time.api.common;

public class GroupPresenceDataResponse extends OtherUserData {
    public int PresenceStatus;

}
