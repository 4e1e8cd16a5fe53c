/*
 * Tests the signed-in user's own day and week views against a local test server, all through
 * WelvevioMainActivity. Each test seeds clockings, then signs in and launches through start, and
 * acts by clicks, swipes and a touch on the drawer handle. After each action, loaded waits until
 * the progress dialog that the call opened has closed. Checks cover the navigation titles, the
 * listed events, the visibility of statistics and clock-in, the offline look when the server URL
 * points at a closed port, and the settings launch.
 */
package si.welvevio.time.work;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import si.welvevio.time.AppTestSupport;
import si.welvevio.time.R;
import si.welvevio.time.WelvevioMainActivity;
import si.welvevio.time.account.UserAccount;
import si.welvevio.time.account.UserAccountHelper;
import si.welvevio.time.api.common.TimeLineData;
import si.welvevio.time.api.common.TimeLineItem;
import si.welvevio.time.api.common.WorkHoursSummary;
import si.welvevio.time.clocking.StoredClockingEventsSyncManager;
import si.welvevio.time.helpers.DateTimeHelper;
import si.welvevio.time.settings.SettingsActivity;
import si.welvevio.time.storeddata.UserStoredData;
import si.welvevio.time.storeddata.UserStoredDataHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My day (MainWorkFragment) and my week (WeekWorkFragment) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MyDayAndWeekTest extends AppTestSupport {

    /**
     * Setting null makes the day view open on today, which the "Today" checks rely on.
     */
    @Before
    public void startOnToday() {
        // Static in the app, it would carry over from an earlier test.
        MainWorkFragment.setCurrentDate(null);
    }

    @Test
    public void dayViewShowsTodayFromTheServer() {
        String today = day(LocalDate.now());
        // Clockings at 00:00 and 00:01 lie before the current time whenever the test runs, and
        // they give one minute of attendance.
        server.addClocking("100", today + " 00:00", "66");
        server.addClocking("100", today + " 00:01", "67");
        WelvevioMainActivity a = start("100");

        assertEquals("Today", text(a, R.id.nav_main_text));
        assertEquals("Ana Novak", text(a, R.id.user_name));
        assertEquals("#0100", text(a, R.id.user_ref_id));
        assertEquals("Ana Novak", UserStoredDataHelper.getUserStoredData(a).userName);
        assertEquals(Arrays.asList("00:00 Work", "00:01 Break"), events(a));
        // The first timeline item is drawn in the work green.
        assertEquals(Color.parseColor("#4CAF50"), (int) ((TimeLineView) a.findViewById(R.id.work_timeline)).getLineItemColor(0));
        assertEquals("0:01", text(a, R.id.work_statistic_attendance));
        // The vacation-day count comes from the server's answer for user 100.
        assertEquals("25", text(a, R.id.work_statistic_vacation_days));
        for (int id : new int[] { R.id.work_clocking_event_type_image, R.id.work_timeline, R.id.work_statistic_vacation_days_title,
                R.id.work_statistic_running_balance, R.id.button_clock_in })
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
    }

    @Test
    public void arrowsSwipesTitleAndRefreshChangeTheDay() {
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // Yesterday gets a full day from 08:00 to 16:00, and the day before gets a single 09:00
        // clocking.
        server.addClocking("101", day(yesterday) + " 08:00", "66");
        server.addClocking("101", day(yesterday) + " 16:00", "70");
        server.addClocking("101", day(yesterday.minusDays(1)) + " 09:00", "68");
        WelvevioMainActivity a = start("101");

        load(a, R.id.nav_left);
        assertEquals(DateTimeHelper.localizeDayOfWeek(yesterday.getDayOfWeek()), text(a, R.id.nav_main_text));
        assertEquals(DateTimeHelper.toDisplayDateString(yesterday), text(a, R.id.nav_subtext));
        assertEquals(Arrays.asList("08:00 Work", "16:00 Departure"), events(a));
        assertEquals("8:00", text(a, R.id.work_statistic_attendance));
        // The clock-in button is hidden on a past day.
        assertEquals(View.GONE, a.findViewById(R.id.button_clock_in).getVisibility());

        swipe(a, false); // the finger moves to the right: the day before
        assertEquals(Arrays.asList("09:00 Business trip"), events(a));
        load(a, R.id.nav_right);
        // Added on the server after the day was shown, so only the refresh can bring it; the
        // events come back in time order.
        server.addClocking("101", day(yesterday) + " 12:00", "67");
        load(a, R.id.nav_refresh);
        assertEquals(Arrays.asList("08:00 Work", "12:00 Break", "16:00 Departure"), events(a));

        // Two swipes left: the first reaches today and the second tomorrow, so days after today
        // can be shown.
        swipe(a, true);
        assertEquals("Today", text(a, R.id.nav_main_text));
        assertEquals(View.VISIBLE, a.findViewById(R.id.button_clock_in).getVisibility());
        swipe(a, true);
        assertEquals(DateTimeHelper.toDisplayDateString(LocalDate.now().plusDays(1)), text(a, R.id.nav_subtext));
        // Tapping the title jumps back to today.
        load(a, R.id.nav_main_text);
        assertEquals(DateTimeHelper.toDisplayDateString(LocalDate.now()), text(a, R.id.nav_subtext));
        assertEquals(View.VISIBLE, a.findViewById(R.id.button_clock_in).getVisibility());
    }

    @Test
    public void trayOpensTheWeekWhoseRowsOpenTheirDay() {
        LocalDate today = LocalDate.now();
        // Clockings at 00:00 today and on the same weekday last week, so both weeks show an icon
        // on that weekday's row.
        server.addClocking("102", day(today) + " 00:00", "66");
        server.addClocking("102", day(today.minusWeeks(1)) + " 08:00", "69");
        WelvevioMainActivity a = start("102");
        SlidingDrawer tray = a.findViewById(R.id.drawer);

        // Touching the handle opens the tray.
        tapHandle(a);
        assertTrue(tray.isOpened());
        a.onBackPressed(); // closes the tray, keeps the screen
        assertFalse(tray.isOpened());
        assertFalse(a.isFinishing());
        tapHandle(a);
        assertEquals(View.GONE, a.findViewById(R.id.top_slider_month).getVisibility()); // day or week only
        a.findViewById(R.id.nav_refresh).performClick(); // its answer comes when the week has replaced the day
        load(a, R.id.top_slider_week);
        assertNull(StoredClockingEventsSyncManager.INSTANCE.getOnSyncCompleted()); // the sync keeps no replaced day view
        load(a, R.id.nav_main_text); // this week, whatever week an earlier test left
        // The Monday of this week.
        LocalDate monday = today.withDayOfWeek(DateTimeConstants.MONDAY);
        assertEquals(weekText(monday), text(a, R.id.nav_subtext));
        // Weekday letters with * in today's place; on a Wednesday, day 3, this gives "MT*TFSS".
        String dayRow = "MTWTFSS".substring(0, today.getDayOfWeek() - 1) + "*" + "MTWTFSS".substring(today.getDayOfWeek());
        assertEquals(dayRow, weekRows(a));

        load(a, R.id.nav_left);
        assertEquals(weekText(monday.minusWeeks(1)), text(a, R.id.nav_subtext));
        // Last week's clocking falls on the same weekday, so the row pattern is the same.
        assertEquals(dayRow, weekRows(a));
        load(a, R.id.nav_right);
        assertEquals(weekText(monday), text(a, R.id.nav_subtext));

        ((ViewGroup) a.findViewById(R.id.work_week_timelines)).getChildAt(today.getDayOfWeek() - 1).performClick();
        // Tapping today's row opens the day view on today.
        loaded();
        assertEquals("Today", text(a, R.id.nav_main_text));
        assertEquals(Arrays.asList("00:00 Work"), events(a));
    }

    @Test
    public void unreachableServerGivesTheOfflineLookUntilTheNextLoad() throws Exception {
        WelvevioMainActivity a = start("100");
        // Moves off today first, so the later "Today" shows that the failed load landed on today.
        load(a, R.id.nav_left);
        UserAccount account = UserAccountHelper.getUserAccount(a);
        // Port 0 gives a free port, and the socket closes at the end of the block, so connections
        // to that port are refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            account.setServerUrl("http://127.0.0.1:" + closed.getLocalPort());
        }
        UserAccountHelper.saveUserAccount(a, account);

        load(a, R.id.nav_refresh);
        assertEquals("Today", text(a, R.id.nav_main_text));
        // The unreachable server turns the header gray, shows the offline text, hides the arrows
        // and removes the content.
        assertLook(a, false, R.color.header_gray);

        account.setServerUrl(serverUrl());
        UserAccountHelper.saveUserAccount(a, account);
        load(a, R.id.nav_refresh);
        // With the working URL back, the next refresh restores the normal look.
        assertLook(a, true, R.color.header_blue);
    }

    @Test
    public void gearOpensSettings() {
        WelvevioMainActivity a = start("100");
        a.findViewById(R.id.nav_settings).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        // Robolectric records the started intent instead of starting the activity, so its target
        // class can be checked.
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void statisticsClockInAndTimelineFollowTheirRules() {
        WelvevioMainActivity a = start("100");
        // The day view is found under its class name as tag.
        MainWorkFragment dayView = (MainWorkFragment) a.getSupportFragmentManager().findFragmentByTag(MainWorkFragment.class.getName());
        TimeLineItem late = new TimeLineItem();
        late.StartTime = "22:00";
        late.EndTime = "00:00"; // the end of the day
        late.Color = "FF0000";
        late.IsCompletedCalculationItem = true;
        TimeLineData timeLine = new TimeLineData();
        timeLine.TimeLineItems = new TimeLineItem[] { late };
        WorkHoursSummary summary = new WorkHoursSummary();
        // An empty balance and a vacation figure written as a time, together with clocking not
        // allowed, hide all four views checked below.
        summary.RunningBalance = "";
        summary.VacationDays = "4:00";
        UserStoredData stored = UserStoredDataHelper.getUserStoredData(a);
        stored.userPermissions.ClockingAllowed = false;
        // Saved before each updateHomeScreenData call, so the change is in place when the screen
        // is redrawn.
        UserStoredDataHelper.saveUserStoredData(a, stored);

        dayView.updateHomeScreenData(timeLine, summary, null, null);
        TimeLineView line = a.findViewById(R.id.work_timeline);
        // The colour at 23 is red and at 21 it is not, so an item ending at 00:00 runs to the end
        // of the day instead of being dropped.
        assertEquals(Color.RED, (int) line.getLineItemColor(23));
        assertNotEquals(Color.RED, (int) line.getLineItemColor(21));
        int[] ruled = { R.id.work_statistic_running_balance, R.id.work_statistic_running_balance_title,
                R.id.work_statistic_vacation_days_title, R.id.button_clock_in };
        for (int id : ruled)
            assertEquals(View.GONE, a.findViewById(id).getVisibility());

        // A signed balance, a plain number of days and clocking allowed make all four visible.
        summary.RunningBalance = "+1:30";
        summary.VacationDays = "3";
        stored.userPermissions.ClockingAllowed = true;
        UserStoredDataHelper.saveUserStoredData(a, stored);
        dayView.updateHomeScreenData(timeLine, summary, null, null);
        for (int id : ruled)
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
    }

    private static WelvevioMainActivity start(String userId) {
        signIn(userId);
        WelvevioMainActivity a = launch(WelvevioMainActivity.class).get();
        // The day view's own answer: the group presence preload, sent too, may close the shared progress dialog first.
        waitUntil(() -> text(a, R.id.user_name).length() > 0);
        return a;
    }

    /** Waits until the call that the last click started has been answered (its progress dialog closes). */
    private static void loaded() {
        // Running the main looper's queue first lets the click's work show its dialog before the
        // wait starts.
        shadowOf(Looper.getMainLooper()).idle();
        // Keeps waiting while no dialog exists yet or while the latest one still shows.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void load(WelvevioMainActivity a, int viewId) {
        a.findViewById(viewId).performClick();
        loaded();
    }

    /** A horizontal fling over the fragment's root layout, the finger moving left when toLeft. */
    private static void swipe(WelvevioMainActivity a, boolean toLeft) {
        View root = a.findViewById(R.id.top_nav_container);
        // From 80% to 20% of the width for a left swipe and the reverse for a right one, on the
        // vertical middle; on 360 pixels that is 288 to 72.
        float from = root.getWidth() * (toLeft ? 0.8f : 0.2f), to = root.getWidth() * (toLeft ? 0.2f : 0.8f), y = root.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down, move and up within 40 ms make a quick movement over 60% of the width.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, y, 0));
        loaded();
    }

    private static void tapHandle(WelvevioMainActivity a) {
        View handle = a.findViewById(R.id.handle);
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        // The handle's centre in window coordinates, because the events go to the decor view.
        float x = at[0] + handle.getWidth() / 2f, y = at[1] + handle.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the tray's animation run for one second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void assertLook(WelvevioMainActivity a, boolean online, int headerColor) {
        int color = a.getResources().getColor(headerColor);
        assertEquals(color, ((ColorDrawable) a.findViewById(R.id.nav_layout).getBackground()).getColor());
        assertEquals(color, ((ColorDrawable) a.findViewById(R.id.top_slider_week).getBackground()).getColor());
        // The handle's first layer carries the header colour as well.
        assertEquals(color, ((ColorDrawable) ((LayerDrawable) ((ImageView) a.findViewById(R.id.handle)).getDrawable()).getDrawable(0)).getColor());
        assertEquals(online ? View.INVISIBLE : View.VISIBLE, a.findViewById(R.id.nav_offline_text).getVisibility());
        for (int id : new int[] { R.id.nav_left, R.id.nav_right })
            assertEquals(online ? View.VISIBLE : View.INVISIBLE, a.findViewById(id).getVisibility());
        for (int id : new int[] { R.id.work_main_content, R.id.work_time_line_layout, R.id.work_details_layout })
            assertEquals(online ? View.VISIBLE : View.GONE, a.findViewById(id).getVisibility());
    }

    /** The clocking events shown, "time name" each. */
    private static List<String> events(WelvevioMainActivity a) {
        ViewGroup details = a.findViewById(R.id.work_details_layout);
        List<String> list = new ArrayList<>();
        // The loop starts at 1, so the first child is left out.
        for (int i = 1; i < details.getChildCount(); i++)
            list.add(text(details.getChildAt(i), R.id.work_details_time) + " " + text(details.getChildAt(i), R.id.work_details_description));
        return list;
    }

    /** One character a week row: its weekday letter, or * where the row shows an event icon. */
    private static String weekRows(WelvevioMainActivity a) {
        ViewGroup rows = a.findViewById(R.id.work_week_timelines);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++)
            s.append(rows.getChildAt(i).findViewById(R.id.work_clocking_event_type_image).getVisibility() == View.VISIBLE
                    ? "*" : text(rows.getChildAt(i), R.id.work_timeline_day_text));
        return s.toString();
    }

    private static String weekText(LocalDate monday) {
        return DateTimeHelper.toDisplayDateString(monday) + " - " + DateTimeHelper.toDisplayDateString(monday.plusDays(6));
    }

    private static String day(LocalDate date) {
        return DateTimeHelper.toDateString(date);
    }

    private static String text(WelvevioMainActivity a, int id) {
        // Searches the whole window's view tree, so views inside the tray are found as well.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
