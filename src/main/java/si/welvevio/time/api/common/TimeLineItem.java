/*
 * Describes one timeline segment: start and end time strings, a colour and a completion flag.
 */
package si.welvevio.time.api.common;

public class TimeLineItem {
    public String StartTime;
    public String EndTime;
    public String Color;
    public boolean IsCompletedCalculationItem;
}
