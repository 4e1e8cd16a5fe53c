/*
 * Holds a single date, kept as a string rather than a date type.
 */
package si.welvevio.time.api.common;

public class DateRequest {
    public String Date;
}
