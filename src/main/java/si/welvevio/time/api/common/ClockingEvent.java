/*
 * Holds an event's time, name and colour, all kept as strings.
 */
package si.welvevio.time.api.common;

public class ClockingEvent {
    public String Time;
    public String EventName;
    public String Color;
}
