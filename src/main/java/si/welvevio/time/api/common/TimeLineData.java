/*
 * Adds an icon and an array of timeline segments to the inherited user fields.
 */
package si.welvevio.time.api.common;

public class TimeLineData extends UserData {
    public IconResource Icon;
    public TimeLineItem[] TimeLineItems;
}
