/*
 * Has a single field, an error message kept as a string.
 */
package si.welvevio.time.api.common;

public class SuccessResponse {
    public String ErrorMessage;
}
