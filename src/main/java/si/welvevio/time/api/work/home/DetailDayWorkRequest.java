/*
 * Adds one date string to the inherited user id.
 */
package si.welvevio.time.api.work.home;

import si.welvevio.time.api.common.UserIdRequest;

public class DetailDayWorkRequest extends UserIdRequest {
    public String Date;
}
