/*
 * Extends OtherUserData with a week of per-day icons from PersonsDaysWeekItemResponse.
 */
package si.welvevio.time.api.calculations.personsdays;

import si.welvevio.time.api.common.OtherUserData;

public class PersonsDaysItemResponse extends OtherUserData {

    public PersonsDaysWeekItemResponse WeeklyPrevalentCategoryIcons;
}
