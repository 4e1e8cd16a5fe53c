/*
 * Tests the persons-days summary, where each team member's row shows one icon per weekday. The
 * first test puts clockings on one day last week on the test server, turns to landscape as the tab
 * requests, steps back a week and compares each row's name and icon colours; tapping a name then
 * asks for portrait and opens that member's day. The second test feeds an adapter two items and
 * passes the first row back as the recycled view for the second.
 */
package si.welvevio.time.summary.personsdays;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import si.welvevio.time.MainScreenTestSupport;
import si.welvevio.time.R;
import si.welvevio.time.api.calculations.personsdays.PersonsDaysItemResponse;
import si.welvevio.time.api.calculations.personsdays.PersonsDaysWeekItemResponse;
import si.welvevio.time.api.common.IconResource;
import si.welvevio.time.helpers.DateTimeHelper;
import si.welvevio.time.work.MemberMainWorkFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PersonsDaysTest extends MainScreenTestSupport {

    /**
     * The ids are in Monday to Sunday order, so Joda day of week d sits at index d - 1.
     */
    private static final int[] WEEK = { R.id.personsdays_item_monday, R.id.personsdays_item_tuesday, R.id.personsdays_item_wednesday,
            R.id.personsdays_item_thursday, R.id.personsdays_item_friday, R.id.personsdays_item_saturday, R.id.personsdays_item_sunday };

    private ListView list() {
        return main().findViewById(R.id.list_persondays);
    }

    /** A row's name and, Monday to Sunday, the colour of each day's icon or "-". */
    private String row(int position) {
        return row(list().getChildAt(position));
    }

    private static String row(View row) {
        String s = ((TextView) row.findViewById(R.id.user_name)).getText().toString();
        for (int id : WEEK) {
            ImageView icon = row.findViewById(id);
            // A hidden icon gives "-" and a shown one gives the RGB of its top-left pixel.
            s += icon.getVisibility() != View.VISIBLE ? " -"
                    : String.format(" %06X", ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0) & 0xFFFFFF);
        }
        return s;
    }

    @Test
    public void aWeekOfPrevalentCategoriesPerMemberInLandscapeAndANameOpensTheirDay() {
        // A date one week back, so its whole week is in the past and one step left reaches it.
        LocalDate lastWeek = LocalDate.now().minusWeeks(1);
        String date = DateTimeHelper.toDateString(lastWeek);
        server.addClocking("101", date + " 08:00", "66"); // 3 h work, 1 h break
        server.addClocking("101", date + " 11:00", "67");
        server.addClocking("101", date + " 12:00", "66");
        server.addClocking("101", date + " 12:30", "70");
        server.addClocking("103", date + " 09:00", "68"); // 2 h business trip
        server.addClocking("103", date + " 11:00", "70");
        start("100");

        openSummary(R.id.tab_summary_persons_days);
        waitUntil(() -> true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main().getRequestedOrientation());
        assertNull(shown());
        hostTurns();
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, main().getResources().getConfiguration().orientation);
        // Three members are listed.
        waitUntil(() -> list().getCount() == 3);

        tapAndWait(R.id.nav_left);
        // Joda's minimum day of week is Monday.
        LocalDate monday = lastWeek.dayOfWeek().withMinimumValue();
        assertEquals(DateTimeHelper.toDisplayDateString(monday) + " - " + DateTimeHelper.toDisplayDateString(monday.plusDays(6)),
                ((TextView) main().findViewById(R.id.nav_main_text)).getText().toString());
        String[] days = { "-", "-", "-", "-", "-", "-", "-" };
        // The all-dash week is built before days is changed, for the member with no clockings.
        String week = " " + String.join(" ", days);
        // For example a Wednesday, day 3, sets index 2.
        days[lastWeek.getDayOfWeek() - 1] = "4CAF50";
        assertEquals("Bor Kranjc " + String.join(" ", days), row(0));
        assertEquals("Cvetka Zupan" + week, row(1));
        // The same index is overwritten, so the other days stay "-".
        days[lastWeek.getDayOfWeek() - 1] = "2196F3";
        assertEquals("David Horvat " + String.join(" ", days), row(2));

        list().getChildAt(2).findViewById(R.id.user_name_container).performClick();
        // The portrait request comes at the tap, before the host turns.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main().getRequestedOrientation());
        hostTurns();
        waitFor(MemberMainWorkFragment.class);
        waitUntil(() -> "David Horvat".contentEquals(((TextView) main().findViewById(R.id.user_name)).getText()));
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnUsersIconsAndAColourWithAlphaDraws() {
        PersonsDaysItemResponse withIcons = new PersonsDaysItemResponse(), without = new PersonsDaysItemResponse();
        withIcons.UserFullName = "Bor Kranjc";
        withIcons.WeeklyPrevalentCategoryIcons = new PersonsDaysWeekItemResponse();
        withIcons.WeeklyPrevalentCategoryIcons.Monday = new IconResource();
        withIcons.WeeklyPrevalentCategoryIcons.Monday.IconId = "1";
        // An ARGB value with full alpha, so the drawn pixel is 2196F3.
        withIcons.WeeklyPrevalentCategoryIcons.Monday.Color = "FF2196F3";
        without.UserFullName = "Cvetka Zupan";
        // start returns the launched activity, which serves as the adapter's context.
        PersonsDaysListAdapter adapter = new PersonsDaysListAdapter(start("100"), R.layout.personsdays_list_item, List.of(withIcons, without));

        View row = adapter.getView(0, null, new ListView(main()));
        assertEquals("Bor Kranjc 2196F3 - - - - - -", row(row));
        // The first row is passed back as convertView; a user with no week icons must show all
        // seven places empty, with none left over from the previous user.
        assertEquals("Cvetka Zupan - - - - - - -", row(adapter.getView(1, row, new ListView(main()))));
    }
}
