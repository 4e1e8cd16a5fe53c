/*
 * Flat display row for one request, with its numeric state for filtering.
 */
package si.welvevio.time.requests;

public class RequestListItem {
    public String id;
    public String people;
    public String description;
    public String dateRange;
    public String comment;
    public int state;
}
