/*
 * Holds a user's full name, reference id and id; other response types extend it.
 */
package si.welvevio.time.api.common;

public class OtherUserData {
    public String UserFullName;
    public String UserReferenceId;
    public String UserId;
}
