/*
 * Drives the requests tab and the add-request dialog against the test server. It covers filing a
 * request, the date and time pickers, the correction of an end before the start, and each view
 * type's form layout and sent value. openAddRequest returns only once the type spinner is enabled.
 * pickDate and pickTime tap a field, find the picker fragment by its class-name tag, set it and
 * confirm, idling the main looper between steps. send records the start date, taps send, waits for
 * the dialog to leave and expects the success toast. Each test opens the screen as a different
 * user id.
 */
package si.welvevio.time.requests.my;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import si.welvevio.time.R;
import si.welvevio.time.WelvevioMainActivity;
import si.welvevio.time.requests.RequestsTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** My requests and the add-request dialog, against the in-process stand-in server (approver of 101–103: Ana Novak). */
@RunWith(RobolectricTestRunner.class)
public class RequestsFragmentTest extends RequestsTestSupport {

    /**
     * The same toast is expected both when a later start overtakes the end and when an end before
     * the start is picked.
     */
    private static final String END_DATE_CORRECTED = "The end date was before the start date and has been corrected.";

    private WelvevioMainActivity main;

    private AddRequestFragment openAddRequest() {
        main.findViewById(R.id.button_request_leave).performClick();
        // The dialog is found before its spinner is enabled, so the wait also requires the enabled
        // spinner; selecting a type earlier would act on an unready form.
        waitUntil(() -> dialog(AddRequestFragment.class) != null
                && dialog(AddRequestFragment.class).getView().findViewById(R.id.request_select_type_spinner).isEnabled());
        return (AddRequestFragment) dialog(AddRequestFragment.class);
    }

    private DialogFragment dialog(Class<? extends DialogFragment> type) {
        // Returns null when no such dialog is shown, which send relies on to know the dialog has
        // closed.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    private static void select(AddRequestFragment add, int definition) {
        ((Spinner) add.getView().findViewById(R.id.request_select_type_spinner)).setSelection(definition);
        idle();
    }

    private static void type(AddRequestFragment add, int id, String text) {
        ((EditText) add.getView().findViewById(id)).setText(text);
    }

    /** Taps the date and picks the date in the date picker. */
    private void pickDate(AddRequestFragment add, int id, LocalDate date) {
        add.getView().findViewById(id).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) dialog(DatePickerFragment.class).getDialog();
        // DatePickerDialog months are zero-based while Joda's are one-based, so month 3 is passed
        // as 2.
        picker.updateDate(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the time and picks the time in the time picker. */
    private void pickTime(AddRequestFragment add, int id, int hour, int minute) {
        add.getView().findViewById(id).performClick();
        idle();
        // The time picker fragment supplies its own view with a confirm button, so it is read
        // through getView rather than getDialog.
        View picker = dialog(TimePickerFragment.class).getView();
        ((TimePicker) picker.findViewById(R.id.timePicker)).setHour(hour);
        ((TimePicker) picker.findViewById(R.id.timePicker)).setMinute(minute);
        picker.findViewById(R.id.confirmButton).performClick();
        idle();
    }

    /** Sends and waits until the dialog has closed; returns the date the request was for. */
    private String send(AddRequestFragment add) {
        // The start date is read before the tap because the view goes away once the dialog closes.
        String date = text(add.getView(), R.id.request_startdate_text);
        add.getView().findViewById(R.id.button_add_request).performClick();
        waitUntil(() -> dialog(AddRequestFragment.class) == null);
        assertEquals("Saved successfully.", ShadowToast.getTextOfLatestToast());
        return date;
    }

    @Test
    public void leaveRequestFiledWithThePickersIsListedAsPending() throws Exception {
        main = openRequests("101");
        assertRows(main, "(no data)");

        // One filed elsewhere shows after a refresh.
        LocalDate past = LocalDate.now().minusDays(20);
        // Filed straight through the API, so the list shows it only after the refresh tap below.
        file(main, "3", past, past, null);
        main.findViewById(R.id.requests_refresh).performClick();
        assertRows(main, "Meal vouchers | " + shown(past) + " | Ana Novak");
        main.findViewById(R.id.request_type_approved).performClick();
        // The new request is still pending, so the approved tab has nothing to show.
        assertRows(main, "(no data)");

        AddRequestFragment add = openAddRequest();
        // Five definitions are offered, the first is preselected, and the approval line names the
        // approver for it.
        assertEquals(5, ((Spinner) add.getView().findViewById(R.id.request_select_type_spinner)).getCount());
        assertEquals("Vacation", ((Spinner) add.getView().findViewById(R.id.request_select_type_spinner)).getSelectedItem());
        assertEquals("Waits for approval by: Ana Novak", text(add.getView(), R.id.request_approval_person_text));
        LocalDate start = LocalDate.now().plusDays(10);
        pickDate(add, R.id.request_startdate_text, start);
        pickDate(add, R.id.request_enddate_text, start.plusDays(4));
        type(add, R.id.request_comment_text, "Seaside");
        send(add);

        // Back on the pending tab, newest start first; the comment is the row's child.
        assertEquals(View.VISIBLE, main.findViewById(R.id.request_type_pending_indicator).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.request_type_approved_indicator).getVisibility());
        // The request starting ten days ahead sorts before the one from twenty days ago, and only
        // it carries the comment marker.
        assertRows(main, "Vacation | " + shown(start) + " - " + shown(start.plusDays(4)) + " | Ana Novak | comment",
                "Meal vouchers | " + shown(past) + " | Ana Novak");
        ExpandableListView list = main.findViewById(R.id.requests_list_view);
        // The comment is the first row's only child; the second row has none.
        assertEquals("Seaside", list.getExpandableListAdapter().getChild(0, 0));
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(1));
    }

    @Test
    public void endBeforeStartIsPulledBackToTheStartWithAToast() {
        main = openRequests("102");
        AddRequestFragment add = openAddRequest();
        select(add, 1); // Time off: start and end time
        LocalDate start = LocalDate.now().plusDays(3);

        // The start three days ahead passes the end still set to today, so the end is moved to the
        // start and the toast appears.
        pickDate(add, R.id.request_startdate_text, start); // the end, today, is now before it
        assertEquals(END_DATE_CORRECTED, ShadowToast.getTextOfLatestToast());
        assertEquals(shown(start), text(add.getView(), R.id.request_enddate_text));
        ShadowToast.reset();
        // An end two days before the start is also pulled back to the start.
        pickDate(add, R.id.request_enddate_text, start.minusDays(2));
        assertEquals(END_DATE_CORRECTED, ShadowToast.getTextOfLatestToast());
        assertEquals(shown(start), text(add.getView(), R.id.request_enddate_text));

        pickTime(add, R.id.request_start_time, 10, 0);
        ShadowToast.reset();
        // 9:30 is before the 10:00 start, so the end time is reset to 10:00.
        pickTime(add, R.id.request_end_time, 9, 30);
        assertEquals("The end time was before the start time and has been corrected.", ShadowToast.getTextOfLatestToast());
        assertEquals("10:00", text(add.getView(), R.id.request_end_time));
        ShadowToast.reset();
        pickTime(add, R.id.request_end_time, 10, 0); // equal is kept
        // Equal start and end times are allowed, so after the reset no toast appears.
        assertNull(ShadowToast.getTextOfLatestToast());

        send(add);
        // The server's description appends the sent times, here 10:00-10:00.
        assertRows(main, "Time off (hours) 10:00-10:00 | " + shown(start) + " | Ana Novak");
    }

    @Test
    public void aDefinitionWithoutApproversStillShapesTheForm() {
        main = openRequests("104"); // she leads, so no definition names an approver for her
        AddRequestFragment add = openAddRequest();
        select(add, 2);
        // With no approver, the approval line is empty, yet the value row still follows the
        // selected type, showing its default 1.
        assertEquals("", text(add.getView(), R.id.request_approval_person_text));
        assertEquals(View.VISIBLE, add.getView().findViewById(R.id.request_value_linearLayout).getVisibility());
        assertEquals("1", text(add.getView(), R.id.request_value));
    }

    @Test
    public void eachViewTypeShapesTheFormAndSendsItsOwnFields() {
        main = openRequests("103");
        AddRequestFragment add = openAddRequest();
        View form = add.getView();
        View timeRow = form.findViewById(R.id.request_time_linearLayout), valueRow = form.findViewById(R.id.request_value_linearLayout);

        select(add, 2); // signed number, default 1
        assertEquals(View.GONE, timeRow.getVisibility());
        assertEquals(View.VISIBLE, valueRow.getVisibility());
        assertEquals("1", text(form, R.id.request_value));
        // The signed value replaces the default and is sent as -2.
        type(add, R.id.request_value, "-2");
        String day2 = send(add);

        add = openAddRequest();
        select(add, 3); // signed hours value, default +00:00
        assertEquals("+00:00", text(add.getView(), R.id.request_value));
        // A trailing colon is refused: the toast appears and the dialog stays open.
        type(add, R.id.request_value, "1:");
        add.getView().findViewById(R.id.button_add_request).performClick();
        assertEquals("The value is not valid.", ShadowToast.getTextOfLatestToast());
        // 130 parses as 1 hour 30 minutes, sent as +1:30.
        type(add, R.id.request_value, "130");
        String day3 = send(add);

        add = openAddRequest();
        form = add.getView();
        timeRow = form.findViewById(R.id.request_time_linearLayout);
        valueRow = form.findViewById(R.id.request_value_linearLayout);
        select(add, 3);
        // Going through type 3 first checks that switching to type 4 hides the value row again.
        select(add, 4); // one time
        assertEquals(View.VISIBLE, timeRow.getVisibility());
        assertEquals(View.GONE, valueRow.getVisibility());
        // The end time is invisible rather than gone, and the start label reads Time, because this
        // type takes one time.
        assertEquals(View.INVISIBLE, form.findViewById(R.id.request_end_time).getVisibility());
        assertEquals("Time", text(form, R.id.request_start_time_text));
        pickTime(add, R.id.request_start_time, 7, 45);
        String day4 = send(add);

        add = openAddRequest();
        form = add.getView();
        select(add, 1); // start and end time
        assertEquals(View.VISIBLE, form.findViewById(R.id.request_end_time).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.request_value_linearLayout).getVisibility());
        pickTime(add, R.id.request_start_time, 8, 0);
        pickTime(add, R.id.request_end_time, 12, 0);
        String day1 = send(add);

        // The server's description adds the times and value it got; the refused "1:" never went out.
        assertRows(main, "Meal vouchers -2 | " + day2 + " | Ana Novak",
                "Balance correction +1:30 | " + day3 + " | Ana Novak",
                "Forgotten clocking 07:45 | " + day4 + " | Ana Novak",
                "Time off (hours) 08:00-12:00 | " + day1 + " | Ana Novak");
    }
}
