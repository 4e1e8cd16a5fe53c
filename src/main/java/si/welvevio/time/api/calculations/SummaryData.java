/*
 * Groups a work-hours summary with an array of per-category graph entries.
 */
package si.welvevio.time.api.calculations;

import si.welvevio.time.api.common.WorkHoursSummary;

public class SummaryData {

    public WorkHoursSummary WorkHoursSummaryData;
    public GraphData[] CategoryItems;
}
