/*
 * Wraps an array of PersonsDaysItemResponse entries, each a user with weekly icons.
 */
package si.welvevio.time.api.calculations.personsdays;

public class PersonsDaysResponse {

    public PersonsDaysItemResponse[] UsersWeeklyPrevalentCategories;
}
