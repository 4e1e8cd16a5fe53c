/*
 * Adds a single Date string to the inherited UserId request field.
 */
package si.welvevio.time.api.calculations;

import si.welvevio.time.api.common.UserIdRequest;

public class CalculationsSingleDateRequest extends UserIdRequest {
    public String Date;
}
