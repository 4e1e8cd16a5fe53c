package si.welvevio.time.requests;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.List;

import si.welvevio.time.AppTestSupport;
import si.welvevio.time.R;
import si.welvevio.time.WelvevioMainActivity;
import si.welvevio.time.api.requests.add.AddRequestRequest;
import si.welvevio.time.apiCommunication.ApiUrlInterfaces;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The request screens' tests: sign in, open the requests tab, read its rows. */
public abstract class RequestsTestSupport extends AppTestSupport {

    /** Signs the seed user in, waits for the day view's data (permissions) and taps the requests tab. */
    protected static WelvevioMainActivity openRequests(String userId) {
        signIn(userId);
        WelvevioMainActivity main = launch(WelvevioMainActivity.class).get();
        // The day view's own answer, not the group presence preload that the start sends too.
        waitUntil(() -> ((TextView) main.findViewById(R.id.user_name)).length() > 0);
        main.findViewById(R.id.tab_requests).performClick();
        waitUntil(() -> rows(main) != null);
        return main;
    }

    /** Files a request through the app's own API call, as the signed-in user. */
    protected static void file(WelvevioMainActivity main, String definitionId, LocalDate start, LocalDate end, String comment) throws Exception {
        AddRequestRequest request = new AddRequestRequest();
        request.RequestDefinitionId = definitionId;
        request.StartDate = start.toString("yyyy/MM/dd");
        request.EndDate = end.toString("yyyy/MM/dd");
        request.Comment = comment;
        assertEquals(200, main.JustRetrofit().create(ApiUrlInterfaces.AddUserRequest.class)
                .Post(main.GetUserAccount().userId, "en", main.GetEncryptedRequestData(request)).execute().code());
    }

    /** "dd.MM.yyyy", as the list shows dates. */
    protected static String shown(LocalDate date) {
        return date.toString("dd.MM.yyyy");
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The shown list's rows as the adapter draws them, "first | second | third line[ | comment]",
     * and "(no data)" when that text shows; null while the list loads.
     */
    protected static List<String> rows(Activity main) {
        ExpandableListView list = main.findViewById(R.id.requests_list_view);
        if (list == null || list.getVisibility() != View.VISIBLE || list.getExpandableListAdapter() == null)
            return null;
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            View row = adapter.getGroupView(i, false, null, list);
            // The row's text lines, in the order they show.
            ViewGroup lines = (ViewGroup) row.findViewById(R.id.request_item_date_range).getParent();
            StringBuilder line = new StringBuilder();
            for (int l = 0; l < lines.getChildCount(); l++)
                line.append(l == 0 ? "" : " | ").append(((TextView) lines.getChildAt(l)).getText());
            if (row.findViewById(R.id.request_item_comment).getVisibility() == View.VISIBLE)
                line.append(" | comment");
            rows.add(line.toString());
        }
        if (main.findViewById(R.id.request_no_data_text).getVisibility() == View.VISIBLE)
            rows.add("(no data)");
        return rows;
    }

    /** Waits until the list shows these rows. */
    protected static void assertRows(Activity main, String... expected) {
        try {
            waitUntil(() -> asList(expected).equals(rows(main)));
        } catch (AssertionError timedOut) {
            assertEquals(asList(expected), rows(main));
        }
    }
}
