/*
 * Abstract base for request list items, holding text fields, date strings and an integer state.
 */
package si.welvevio.time.api.requests.list;

public abstract class BaseRequestItemResponse {
    public String Description;
    public String Comment;
    public String StartDate;
    public String EndDate;
    public String RequestDate;
    public int State;
}
