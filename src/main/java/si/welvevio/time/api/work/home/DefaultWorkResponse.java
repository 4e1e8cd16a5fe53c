/*
 * Top-level home data: user name, reference id, permissions, event definitions and the nested
 * today's data; EventDefinitions is one object that itself holds the array.
 */
package si.welvevio.time.api.work.home;

public class DefaultWorkResponse {
    public String UserName;
    public String UserReferenceId;
    public UserPermissions UserPermissions;
    public EventDefinition EventDefinitions;
    public DefaultTodayWorkDataResponse DefaultTodayWorkDataResponse;
}
