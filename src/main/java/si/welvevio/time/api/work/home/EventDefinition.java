/*
 * Holds a default clocking id and an array of key-value event definitions.
 */
package si.welvevio.time.api.work.home;

public class EventDefinition {
    public String DefaultClockingId;
    public TimeEventDefinition[] TimeEventDefinitions;
}
