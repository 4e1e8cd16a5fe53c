/*
 * Five independent flags for clocking, managing requests, adding requests, group view and group
 * clocking.
 */
package si.welvevio.time.api.work.home;

public class UserPermissions {
    public boolean ClockingAllowed;
    public boolean ManageRequestsAllowed;
    public boolean AddRequestAllowed;
    public boolean GroupViewAllowed;
    public boolean GroupClockingAllowed;
}
