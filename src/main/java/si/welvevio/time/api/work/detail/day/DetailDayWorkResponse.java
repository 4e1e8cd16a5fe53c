/*
 * Groups three parts of one day's detail: an array of clocking events, a single user timeline and
 * a work hours summary.
 */
package si.welvevio.time.api.work.detail.day;

import si.welvevio.time.api.common.ClockingEvent;
import si.welvevio.time.api.common.TimeLineData;
import si.welvevio.time.api.common.WorkHoursSummary;

public class DetailDayWorkResponse {
    public ClockingEvent[] DailyEvents;
    public TimeLineData TimeLineData;
    public WorkHoursSummary WorkHoursSummaryData;
}
