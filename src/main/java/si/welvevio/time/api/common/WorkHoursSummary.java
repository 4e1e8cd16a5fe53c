/*
 * Holds five work-hour and balance figures, each kept as a string, not a number.
 */
package si.welvevio.time.api.common;

public class WorkHoursSummary {
    public String PlanedHours;
    public String GrossAttendance;
    public String VacationDays;
    public String RunningBalance;
    public String Difference;
}
