/*
 * Calculations result wrapper carrying a single SummaryData object in its one field.
 */
package si.welvevio.time.api.calculations;

public class CalculationsResponse {

    public SummaryData SummaryData;
}
