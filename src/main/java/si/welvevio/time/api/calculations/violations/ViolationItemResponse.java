/*
 * Adds an array of icon descriptors to the inherited user full name, reference id and user id.
 */
package si.welvevio.time.api.calculations.violations;

import si.welvevio.time.api.common.IconResource;
import si.welvevio.time.api.common.OtherUserData;

public class ViolationItemResponse extends OtherUserData {
    public IconResource[] ViolationIcons;
}
