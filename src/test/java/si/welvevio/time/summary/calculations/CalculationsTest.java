/*
 * Tests the calculations summary on a Robolectric main screen. Clockings are put on the test
 * server, the user signs in, and the figures, the graph legend and the navigation subtitle are
 * read back from the views as strings. text, legend and item turn views into those strings, and
 * tray switches between day, week and month. The last test builds the pie graph and its legend in
 * code, draws the graph into a bitmap and samples pixel colours at chosen angles.
 */
package si.welvevio.time.summary.calculations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import si.welvevio.time.MainScreenTestSupport;
import si.welvevio.time.R;
import si.welvevio.time.api.calculations.GraphData;
import si.welvevio.time.helpers.DateTimeHelper;
import si.welvevio.time.storeddata.UserStoredDataHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CalculationsTest extends MainScreenTestSupport {

    /**
     * Casts the found view to TextView, so the id must name a text view on the main screen.
     */
    private String text(int id) {
        return ((TextView) main().findViewById(id)).getText().toString();
    }

    /** The legend, line by line: "title value" of the left and the right item, "-" for an empty place. */
    private static String legend(ViewGroup legend) {
        String s = "";
        for (int i = 0; i < legend.getChildCount(); i++) {
            View line = legend.getChildAt(i);
            // Each child is one legend line with a left and a right item, and lines are joined by
            // " | "; three items give for example "A 1:00, B 3:00 | C 2:00, -".
            s += (i > 0 ? " | " : "") + item(line.findViewById(R.id.calc_graph_item_left)) + ", " + item(line.findViewById(R.id.calc_graph_item_right));
        }
        return s;
    }

    private static String item(View area) {
        // GONE and INVISIBLE both count as an empty place.
        if (area.getVisibility() != View.VISIBLE)
            return "-";
        return ((TextView) area.findViewById(R.id.calc_graph_legend_item_title)).getText() + " "
                + ((TextView) area.findViewById(R.id.calc_graph_legend_item_value)).getText();
    }

    /**
     * The unit buttons sit in the sliding drawer, so it is opened before the button is clicked.
     */
    private void tray(int unitId) {
        ((SlidingDrawer) main().findViewById(R.id.drawer)).open();
        main().findViewById(unitId).performClick();
    }

    @Test
    public void myFiguresAndGraphThenAPickedPersonsAndTheTraySwitchesTheUnit() {
        // Yesterday is used so that the seeded day lies wholly in the past.
        String yesterday = DateTimeHelper.toDateString(LocalDate.now().minusDays(1));
        server.addClocking("100", yesterday + " 08:00", "66");
        server.addClocking("100", yesterday + " 12:00", "69");
        server.addClocking("100", yesterday + " 13:00", "66");
        server.addClocking("100", yesterday + " 16:00", "70");
        server.addClocking("102", yesterday + " 09:00", "68");
        server.addClocking("102", yesterday + " 10:30", "70");
        start("100");

        openSummary(R.id.tab_summary_calculations);
        waitFor(DayCalculationsFragment.class);
        waitUntil(() -> text(R.id.calc_attendance).length() > 0); // today's figures came
        // The clockings are on yesterday, so the view steps one day left; the wait on the exact
        // figure covers the asynchronous reload.
        main().findViewById(R.id.nav_left).performClick();
        // 08:00 to 12:00 and 13:00 to 16:00 give 4 + 3 = 7:00 of attendance.
        waitUntil(() -> text(R.id.calc_attendance).equals("7:00"));
        assertEquals("Ana Novak", text(R.id.user_name));
        assertEquals("7:00", text(R.id.calc_attendance_graph));
        assertEquals("Work 7:00, Doctor 1:00", legend(main().findViewById(R.id.calc_graph_legend_layout)));

        main().findViewById(R.id.user_mode).performClick();
        main().findViewById(R.id.user_mode_team).performClick();
        // In team mode no person is picked yet, so the no-selection text shows.
        assertEquals(View.VISIBLE, main().findViewById(R.id.calc_team_no_selection_text).getVisibility());
        main().findViewById(R.id.calc_user_search).performClick();
        // Robolectric's shadow application gives the popup that the search click just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.calc_autocomplete_user_search)).setText("#0102");
        ListView people = popup.getContentView().findViewById(R.id.list_people_autocomplete);
        // The list fills asynchronously, and the reference number "#0102" must match exactly one
        // person.
        waitUntil(() -> people.getCount() == 1);
        // Picking the entry closes the popup and loads that person's figures for the same day:
        // 09:00 to 10:30 is 1:30.
        people.performItemClick(null, 0, 0);
        assertFalse(popup.isShowing());
        waitUntil(() -> text(R.id.calc_attendance).equals("1:30"));
        assertEquals("Cvetka Zupan #0102", text(R.id.calc_user_search));
        // A single legend item leaves the right place of its line empty.
        assertEquals("Business trip 1:30, -", legend(main().findViewById(R.id.calc_graph_legend_layout)));

        // Joda's minimum day of week is Monday, so this is the Monday of the current week.
        LocalDate monday = LocalDate.now().dayOfWeek().withMinimumValue();
        tray(R.id.top_slider_week);
        waitFor(WeekCalculationsFragment.class);
        main().findViewById(R.id.nav_left).performClick();
        // One step left in the week view gives the previous week, from its Monday to the Sunday
        // before this Monday.
        assertEquals(DateTimeHelper.toDisplayDateString(monday.minusWeeks(1)) + " - " + DateTimeHelper.toDisplayDateString(monday.minusDays(1)),
                text(R.id.nav_subtext));
        tray(R.id.top_slider_month);
        waitFor(MonthCalculationsFragment.class);
        main().findViewById(R.id.nav_left).performClick();
        LocalDate lastMonth = LocalDate.now().minusMonths(1);
        assertEquals(DateTimeHelper.toDisplayDateString(lastMonth.withDayOfMonth(1)) + " - " + DateTimeHelper.toDisplayDateString(lastMonth.dayOfMonth().withMaximumValue()),
                text(R.id.nav_subtext));
        // The picked person is kept across the unit switches.
        assertEquals("Cvetka Zupan #0102", text(R.id.calc_user_search));
    }

    @Test
    public void withoutTeamDataThePersonSearchTakesTextAndListsNobody() {
        start("100");
        // The start loads team data; the test waits for it and then clears it, so the search runs
        // without team data.
        waitUntil(() -> UserStoredDataHelper.getUserStoredData(main()).groupPresenceData != null); // the start's preload
        UserStoredDataHelper.getUserStoredData(main()).groupPresenceData = null;
        openSummary(R.id.tab_summary_calculations);
        waitFor(DayCalculationsFragment.class);
        main().findViewById(R.id.user_mode).performClick();
        main().findViewById(R.id.user_mode_team).performClick();
        main().findViewById(R.id.calc_user_search).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.calc_autocomplete_user_search)).setText("Bor");
        // With no team data the typed text is accepted but the list stays empty.
        assertEquals(0, ((ListView) popup.getContentView().findViewById(R.id.list_people_autocomplete)).getCount());
    }

    private static GraphData item(String label, int value, String color) {
        GraphData data = new GraphData();
        data.Label = label;
        // A value of 3 gives the span "3:00".
        data.TimeSpan = value + ":00";
        data.Value = value;
        data.Color = color;
        return data;
    }

    @Test
    public void theSlicesAnglesFollowTheValuesAndTheLegendPutsAnOddItemAloneOnItsLine() {
        GraphData[] items = { item("A", 1, "FF0000"), item("B", 3, "0000FF"), item("C", 2, "00FF00") };

        CalculationsGraphView graph = new CalculationsGraphView(RuntimeEnvironment.getApplication());
        // Called directly, because a view made with new is not inflated and so gets no such call
        // from an inflater.
        graph.onFinishInflate();
        // A size of 200 by 200 pixels puts the centre at (100, 100).
        graph.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        graph.layout(0, 0, 200, 200);
        graph.updateGraphData(items);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        graph.draw(new Canvas(bitmap));
        // 360 degrees over a total of 6 clockwise from three o'clock: A 0-60, B 60-240, C 240-360.
        String colours = "";
        // Points at radius 70 from the centre; Android's y axis points down, so a growing angle
        // turns clockwise, and 230 and 250 sit on either side of the 240 degree border between B
        // and C.
        for (int degrees : new int[] { 30, 90, 230, 250, 350 }) {
            double angle = Math.toRadians(degrees);
            // The mask drops the alpha byte, so only RGB is compared.
            colours += String.format(" %06X", bitmap.getPixel(100 + (int) (70 * Math.cos(angle)), 100 + (int) (70 * Math.sin(angle))) & 0xFFFFFF);
        }
        assertEquals(" FF0000 0000FF 0000FF 00FF00 00FF00", colours);
        // The centre pixel stays fully transparent.
        assertEquals(0, bitmap.getPixel(100, 100)); // the hole

        CalculationsGraphLegendLayout legend = new CalculationsGraphLegendLayout(RuntimeEnvironment.getApplication());
        legend.onFinishInflate();
        legend.updateData(items);
        assertEquals("A 1:00, B 3:00 | C 2:00, -", legend(legend));
        // Only the second legend line shows its divider.
        assertEquals(View.GONE, legend.getChildAt(0).findViewById(R.id.calc_graph_item_divider).getVisibility());
        assertEquals(View.VISIBLE, legend.getChildAt(1).findViewById(R.id.calc_graph_item_divider).getVisibility());
    }
}
