/*
 * Holds a user name, reference id and id; it parallels OtherUserData without sharing a type.
 */
package si.welvevio.time.api.common;

public class UserData {
    public String UserName;
    public String UserReferenceId;
    public String UserId;
}
