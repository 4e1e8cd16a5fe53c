/*
 * Wraps an array of violation items in a single field.
 */
package si.welvevio.time.api.calculations.violations;

public class ViolationsResponse {
    public ViolationItemResponse[] Violators;
}
