/*
 * Tests the violations summary. Clockings for the last working day go on the test server, the view
 * steps back from today to that day, and each listed member's row is read as the name and the
 * colours of its violation icons. The right arrow is hidden on today and shown once the view has
 * moved back.
 */
package si.welvevio.time.summary.violations;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import si.welvevio.time.MainScreenTestSupport;
import si.welvevio.time.R;
import si.welvevio.time.helpers.DateTimeHelper;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ViolationsTest extends MainScreenTestSupport {

    private ListView list() {
        return main().findViewById(R.id.list_violations);
    }

    /** A row's name and the colours of its violation icons. */
    private String row(int position) {
        View row = list().getChildAt(position);
        ViewGroup icons = row.findViewById(R.id.violation_icons_layout);
        String s = ((TextView) row.findViewById(R.id.user_name)).getText().toString();
        for (int i = 0; i < icons.getChildCount(); i++) {
            BitmapDrawable icon = (BitmapDrawable) ((ImageView) icons.getChildAt(i)).getDrawable();
            // The top-left pixel of each icon's bitmap gives its colour, with the alpha byte
            // masked off.
            s += String.format(" %06X", icon.getBitmap().getPixel(0, 0) & 0xFFFFFF);
        }
        return s;
    }

    private int rightArrow() {
        return main().findViewById(R.id.nav_right).getVisibility();
    }

    @Test
    public void teamMembersWithTheirViolationIconsPerDayUpToToday() {
        LocalDate day = LocalDate.now().minusDays(1);
        // Joda numbers Saturday 6 and Sunday 7, so a weekend day is stepped back to Friday.
        while (day.getDayOfWeek() > 5) // a working day, with planned time
            day = day.minusDays(1);
        String date = DateTimeHelper.toDateString(day);
        server.addClocking("101", date + " 08:00", "66"); // still open, and short of the plan
        server.addClocking("102", date + " 08:00", "66"); // a full day: no violation
        server.addClocking("102", date + " 16:00", "70");
        server.addClocking("103", date + " 09:00", "68"); // 2 of 4 planned hours
        server.addClocking("103", date + " 11:00", "70");
        start("100");

        openSummary(R.id.tab_summary_violators);
        waitUntil(() -> list() != null && list().getAdapter() != null);
        assertEquals(View.INVISIBLE, rightArrow());

        // One tap per day between today and the chosen day; from a Monday to the Friday before,
        // that takes three taps.
        for (LocalDate shown = LocalDate.now(); shown.isAfter(day); shown = shown.minusDays(1))
            tapAndWait(R.id.nav_left);
        assertEquals(View.VISIBLE, rightArrow());
        // Member 102 worked a full day and is not listed.
        assertEquals(2, list().getCount());
        assertEquals("Bor Kranjc F44336 FF9800", row(0));
        assertEquals("David Horvat FF9800", row(1));
    }
}
