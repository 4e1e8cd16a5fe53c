/*
 * Bundles today's data: the user's own timeline, work hours summary and clocking events, the group
 * clocking permission flags, and presence entries for team members, all built from the shared
 * common types.
 */
package si.welvevio.time.api.work.home;

import si.welvevio.time.api.common.ClockingEvent;
import si.welvevio.time.api.common.GroupPresenceDataResponse;
import si.welvevio.time.api.common.TimeLineData;
import si.welvevio.time.api.common.WorkHoursSummary;

public class DefaultTodayWorkDataResponse {
    public TimeLineData TimeLineData;
    public WorkHoursSummary WorkHoursSummaryData;
    public ClockingEvent[] ClockingEvents;
    public GroupClockingPermissions GroupClockingPermissions;
    public GroupPresenceDataResponse[] TeamMembersData;
}
