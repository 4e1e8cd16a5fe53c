/*
 * Adds a DateFrom and DateTo string range to the inherited UserId field.
 */
package si.welvevio.time.api.calculations;

import si.welvevio.time.api.common.UserIdRequest;

public class DatePeriodRequest extends UserIdRequest {
    public String DateFrom;
    public String DateTo;
}
