/*
 * Wraps an array of pending request items in a single field.
 */
package si.welvevio.time.api.requests.manage.view;

public class PendingRequestsListResponse {
    public PendingRequestItemResponse[] ApproverRequests;
}
