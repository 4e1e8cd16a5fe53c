/*
 * Wraps an array of request items in a single field.
 */
package si.welvevio.time.api.requests.list;

public class RequestsListResponse {
    public RequestItemResponse[] UserRequests;
}
