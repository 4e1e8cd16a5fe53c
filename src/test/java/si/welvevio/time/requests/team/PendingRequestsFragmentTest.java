/*
 * Plays both sides of team approval. The requester files two requests through the API. The
 * approver then opens the requests tab, switches to team mode, and sees both as pending with the
 * requester's name first. With nothing ticked, approve only warns. Ticking a row and approving or
 * denying it removes it from the pending tab, and the approved and denied tabs then show one each,
 * with the approve button hidden outside pending. Reopening as the requester shows each request
 * under its new state. tick subtracts the first visible position because a ListView's children are
 * only the rows on screen.
 */
package si.welvevio.time.requests.team;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import si.welvevio.time.R;
import si.welvevio.time.WelvevioMainActivity;
import si.welvevio.time.requests.RequestsTestSupport;

import static org.junit.Assert.assertEquals;

/** The approver's team requests (Ana Novak approves Bor Kranjc's), against the in-process stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PendingRequestsFragmentTest extends RequestsTestSupport {

    private static ExpandableListView list(WelvevioMainActivity main) {
        return main.findViewById(R.id.requests_list_view);
    }

    /** Ticks the shown row, as the user taps its check box. */
    private static void tick(WelvevioMainActivity main, int row) {
        // Converts the list position to a child index: with the first visible position at 0, row 1
        // is child 1.
        list(main).getChildAt(row - list(main).getFirstVisiblePosition()).findViewById(R.id.pending_request_manage_image).performClick();
    }

    @Test
    public void approverApprovesAndDeniesTickedRequestsAndTheRequesterSeesTheirState() throws Exception {
        WelvevioMainActivity bor = openRequests("101");
        LocalDate start = LocalDate.now().plusDays(1), later = LocalDate.now().plusDays(5);
        file(bor, "1", start, start.plusDays(1), "Family visit");
        file(bor, "3", later, later, null);
        String vacation = "Vacation | " + shown(start) + " - " + shown(start.plusDays(1));
        String vouchers = "Meal vouchers | " + shown(later);

        WelvevioMainActivity main = openRequests("100");
        main.findViewById(R.id.user_mode).performClick();
        main.findViewById(R.id.user_mode_team).performClick();
        // The later-starting vouchers request is listed first; the vacation row shows the comment
        // marker for its comment.
        assertRows(main, "Bor Kranjc | " + vouchers, "Bor Kranjc | " + vacation + " | comment");
        View row = list(main).getChildAt(0);
        assertEquals("Bor Kranjc", ((TextView) row.findViewById(R.id.request_item_person)).getText().toString());
        assertEquals("Meal vouchers", ((TextView) row.findViewById(R.id.request_item_description)).getText().toString());
        View approve = main.findViewById(R.id.button_approve_request), deny = main.findViewById(R.id.button_deny_request);
        assertEquals(View.VISIBLE, approve.getVisibility());

        // Nothing ticked: a warning, and nothing goes out (no loading dialog).
        int dialogs = ShadowDialog.getShownDialogs().size();
        approve.performClick();
        assertEquals("No requests selected.", ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // Row 1 is the vacation request; approving it leaves only vouchers pending.
        tick(main, 1);
        approve.performClick();
        assertRows(main, "Bor Kranjc | " + vouchers);
        assertEquals("Saved successfully.", ShadowToast.getTextOfLatestToast());
        // After the approval, the vouchers request has moved up to row 0.
        tick(main, 0);
        deny.performClick();
        assertRows(main, "(no data)");

        main.findViewById(R.id.request_type_approved).performClick();
        assertRows(main, "Bor Kranjc | " + vacation + " | comment");
        // On the approved tab the approve button is gone, not just disabled.
        assertEquals(View.GONE, approve.getVisibility());
        main.findViewById(R.id.request_type_denied).performClick();
        assertRows(main, "Bor Kranjc | " + vouchers);

        // A fresh activity signed in as the requester checks that the state changes reached the
        // requester's own list.
        bor = openRequests("101");
        assertRows(bor, "(no data)");
        bor.findViewById(R.id.request_type_approved).performClick();
        assertRows(bor, vacation + " | Ana Novak | comment");
        bor.findViewById(R.id.request_type_denied).performClick();
        assertRows(bor, vouchers + " | Ana Novak");
    }
}
