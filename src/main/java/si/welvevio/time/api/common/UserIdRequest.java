/*
 * Holds one user id string; several request types extend it.
 */
package si.welvevio.time.api.common;

public class UserIdRequest {
    public String UserId;
}
