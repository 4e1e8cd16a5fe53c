/*
 * Wraps an array of per-user presence entries in one field.
 */
package si.welvevio.time.api.work.grouppresence;

import si.welvevio.time.api.common.GroupPresenceDataResponse;

public class GroupPresenceResponse {
    public GroupPresenceDataResponse[] UsersPresence;
}
