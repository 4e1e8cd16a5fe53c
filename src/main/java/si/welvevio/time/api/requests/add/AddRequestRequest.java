/*
 * Carries a new request: start and end dates and times, a value, a comment and a definition id,
 * all as strings.
 */
package si.welvevio.time.api.requests.add;

public class AddRequestRequest {
    public String StartDate;
    public String StartTime;
    public String EndDate;
    public String EndTime;
    public String Value;
    public String Comment;
    public String RequestDefinitionId;
}
