/*
 * Date range request with DateFrom and DateTo; unlike DatePeriodRequest, it carries no UserId.
 */
package si.welvevio.time.api.calculations.personsdays;

public class PersonsDaysRequest {
    public String DateFrom;
    public String DateTo;
}
