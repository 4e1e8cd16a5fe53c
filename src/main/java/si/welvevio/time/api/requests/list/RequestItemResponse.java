/*
 * Adds an array of approver strings to the shared request item fields.
 */
package si.welvevio.time.api.requests.list;

public class RequestItemResponse extends BaseRequestItemResponse {
    public String[] Approvers;
}
