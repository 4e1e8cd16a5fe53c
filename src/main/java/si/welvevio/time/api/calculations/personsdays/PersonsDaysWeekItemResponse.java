/*
 * Holds one IconResource for each weekday, Monday through Sunday, seven fields in all; a field
 * left unset stays null.
 */
package si.welvevio.time.api.calculations.personsdays;

import si.welvevio.time.api.common.IconResource;

public class PersonsDaysWeekItemResponse {

    public IconResource Monday;
    public IconResource Tuesday;
    public IconResource Wednesday;
    public IconResource Thursday;
    public IconResource Friday;
    public IconResource Saturday;
    public IconResource Sunday;
}
