/*
 * Describes one request type: id, description, view type and an array of approver strings.
 */
package si.welvevio.time.api.request.definitions;

public class RequestDefinitionResponse {
    public String[] Approvers;
    public String ViewType;
    public String Id;
    public String Description;
}
