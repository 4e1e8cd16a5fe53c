/*
 * Adds start and end date strings to the inherited user id.
 */
package si.welvevio.time.api.work.detail.week;

import si.welvevio.time.api.common.UserIdRequest;

public class DetailWeekWorkRequest extends UserIdRequest {
    public String StartDate;
    public String EndDate;
}
