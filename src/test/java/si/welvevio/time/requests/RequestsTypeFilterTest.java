/*
 * Exercises RequestsListAdapter's filter directly, without the server. Four requests in states 1
 * to 3 are loaded, the filter runs with each state as its text, and the visible groups are read
 * back as description, date range and child count. filtered waits for the filter's completion
 * callback because filtering publishes its results asynchronously. The results must be sorted by
 * start date, latest first. A single-day range shows as one date and a non-blank comment adds one
 * child. After the data is replaced by a single pending request, filtering for state 3 leaves no
 * groups and shows the no-data view.
 */
package si.welvevio.time.requests;

import android.view.View;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import si.welvevio.time.api.requests.list.RequestItemResponse;
import si.welvevio.time.requests.my.RequestsListAdapter;

import static org.junit.Assert.assertEquals;

/** The state tab's filter over the requests list: pending 1, approved 2, denied 3. */
@RunWith(RobolectricTestRunner.class)
public class RequestsTypeFilterTest extends RequestsTestSupport {

    private static RequestItemResponse request(String description, int state, String start, String end, String comment) {
        RequestItemResponse r = new RequestItemResponse();
        r.Description = description;
        r.State = state;
        r.StartDate = start;
        r.EndDate = end;
        r.Comment = comment;
        // Every request gets one approver so the adapter has a full row to draw.
        r.Approvers = new String[] { "Ana Novak" };
        return r;
    }

    private static List<String> filtered(RequestsListAdapter adapter, View noData, int type) {
        // A one-element array lets the lambda set a flag, because captured locals must be
        // effectively final.
        boolean[] published = { false };
        adapter.getFilter().filter(Integer.toString(type), count -> published[0] = true);
        waitUntil(() -> published[0]);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++)
            shown.add(adapter.getGroup(i).description + " " + adapter.getGroup(i).dateRange + " " + adapter.getChildrenCount(i));
        if (noData.getVisibility() == View.VISIBLE)
            shown.add("(no data)");
        return shown;
    }

    @Test
    public void eachTabShowsOnlyItsStateNewestStartFirst() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ExpandableListView list = new ExpandableListView(activity);
        View noData = new View(activity);
        // Dates go in as yyyy/MM/dd and are expected back as dd.MM.yyyy ranges.
        RequestsListAdapter adapter = new RequestsListAdapter(activity, list, noData, new ArrayList<>(Arrays.asList(
                request("Vacation", 1, "2026/03/02", "2026/03/02", " "),
                request("Time off", 2, "2026/03/05", "2026/03/07", "Dentist"),
                request("Vouchers", 1, "2026/03/10", "2026/03/12", null),
                request("Correction", 3, "2026/02/27", "2026/03/01", null))));
        list.setAdapter(adapter);

        // Vouchers comes first because its start is later than Vacation's. Vacation's one-day
        // range shows a single date, and its whitespace-only comment adds no child.
        assertEquals(Arrays.asList("Vouchers 10.03.2026 - 12.03.2026 0", "Vacation 02.03.2026 0"), filtered(adapter, noData, 1));
        // The non-blank comment becomes the only child of the approved request.
        assertEquals(Arrays.asList("Time off 05.03.2026 - 07.03.2026 1"), filtered(adapter, noData, 2));
        assertEquals(Arrays.asList("Correction 27.02.2026 - 01.03.2026 0"), filtered(adapter, noData, 3));

        // Replacing the data removes the denied request, so filtering for state 3 afterwards finds
        // nothing.
        adapter.repopulateAdapter(new ArrayList<>(Arrays.asList(request("Vacation", 1, "2026/03/02", "2026/03/02", null))));
        assertEquals(Arrays.asList("(no data)"), filtered(adapter, noData, 3));
    }
}
