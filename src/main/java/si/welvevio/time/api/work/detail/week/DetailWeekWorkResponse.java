/*
 * Holds several timelines as an array of TimeLineData.
 */
package si.welvevio.time.api.work.detail.week;

import si.welvevio.time.api.common.TimeLineData;

public class DetailWeekWorkResponse {
    public TimeLineData[] WeekTimeLines;
}
