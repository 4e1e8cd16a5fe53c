/*
 * Carries a user id directly and again inside a nested user-id request.
 */
package si.welvevio.time.api.common;

public class CommonRequest extends UserIdRequest {
    public UserIdRequest data;
}
