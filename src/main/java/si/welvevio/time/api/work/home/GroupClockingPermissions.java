/*
 * Three flags for which group clocking input modes are permitted: manual, NFC and QR.
 */
package si.welvevio.time.api.work.home;

public class GroupClockingPermissions {
    public boolean ManualSelectionAllowed;
    public boolean NfcScanningAllowed;
    public boolean QrScanningAllowed;
}
