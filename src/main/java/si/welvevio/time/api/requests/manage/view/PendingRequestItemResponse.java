/*
 * Adds a team member string and an id to the shared request item fields.
 */
package si.welvevio.time.api.requests.manage.view;

import si.welvevio.time.api.requests.list.BaseRequestItemResponse;

public class PendingRequestItemResponse extends BaseRequestItemResponse {
    public String TeamMember;
    public String Id;
}
