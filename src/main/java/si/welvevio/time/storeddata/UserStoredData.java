/*
 * Mutable holder for a user's cached identity strings, event definitions, permissions and group
 * presence entries, which UserStoredDataHelper loads from and writes to default shared
 * preferences.
 */
package si.welvevio.time.storeddata;

import si.welvevio.time.api.common.GroupPresenceDataResponse;
import si.welvevio.time.api.work.home.EventDefinition;
import si.welvevio.time.api.work.home.GroupClockingPermissions;
import si.welvevio.time.api.work.home.UserPermissions;

public class UserStoredData {
    public String userReferenceId;
    public String userName;
    public EventDefinition eventDefinitions;
    public UserPermissions userPermissions;
    public GroupClockingPermissions groupClockingPermissions;
    public GroupPresenceDataResponse[] groupPresenceData;
}
