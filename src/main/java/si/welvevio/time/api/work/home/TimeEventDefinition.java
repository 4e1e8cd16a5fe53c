/*
 * Pairs a string key with a string value for one event.
 */
package si.welvevio.time.api.work.home;

public class TimeEventDefinition {
    public String Value;
    public String Key;
}
