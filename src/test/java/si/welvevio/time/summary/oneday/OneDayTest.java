/*
 * Tests the one-day summary. A member's clockings for yesterday are put on the test server, the
 * tab asks for landscape, and each list row's timeline is drawn into a bitmap and sampled at given
 * times of day. row turns a row into its name plus the RGB colours found there, and a tap on a
 * name opens that member's day view.
 */
package si.welvevio.time.summary.oneday;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import si.welvevio.time.MainScreenTestSupport;
import si.welvevio.time.R;
import si.welvevio.time.helpers.DateTimeHelper;
import si.welvevio.time.work.MemberMainWorkFragment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OneDayTest extends MainScreenTestSupport {

    private ListView list() {
        return main().findViewById(R.id.list_oneday);
    }

    /** A row's name and the colours its timeline shows at the given times of day. */
    private String row(int position, String... times) {
        View row = list().getChildAt(position);
        View line = row.findViewById(R.id.oneday_timeline);
        Bitmap bitmap = Bitmap.createBitmap(line.getWidth(), line.getHeight(), Bitmap.Config.ARGB_8888);
        line.draw(new Canvas(bitmap));
        String s = ((TextView) row.findViewById(R.id.user_name)).getText().toString();
        for (String time : times) {
            // Minute of the day; for example 10:30 gives 630.
            int minute = DateTimeHelper.fromTimeString(time).getMillisOfDay() / 60000;
            // The time maps linearly onto the width inside the padding: 12:00 is minute 720, half
            // of 1440, so it falls at half the inner width.
            int x = line.getPaddingLeft() + (line.getWidth() - line.getPaddingLeft() - line.getPaddingRight()) * minute / 1440;
            // Sampled on the vertical middle, with the alpha byte masked off.
            s += String.format(" %06X", bitmap.getPixel(x, line.getHeight() / 2) & 0xFFFFFF);
        }
        return s;
    }

    @Test
    public void everyMembersTimelineForADayInLandscapeAndANameOpensTheirDay() {
        String yesterday = DateTimeHelper.toDateString(LocalDate.now().minusDays(1));
        server.addClocking("101", yesterday + " 07:00", "66");
        server.addClocking("101", yesterday + " 10:00", "67");
        server.addClocking("101", yesterday + " 11:00", "68");
        server.addClocking("101", yesterday + " 15:00", "70");
        start("100");

        openSummary(R.id.tab_summary_one_day);
        waitUntil(() -> true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main().getRequestedOrientation());
        // Called after the landscape request, so the list is laid out in landscape.
        hostTurns();
        waitUntil(() -> list() != null && list().getCount() == 3);

        tapAndWait(R.id.nav_left);
        // There is one sample inside each of the three clocked periods, and 16:00, after the 15:00
        // clocking, shows the gray of an empty stretch.
        assertEquals("Bor Kranjc 4CAF50 FFC107 2196F3 " + gray(), row(0, "08:00", "10:30", "13:00", "16:00"));
        // A member with no clockings shows only gray.
        assertEquals("Cvetka Zupan " + gray(), row(1, "08:00"));

        list().getChildAt(1).findViewById(R.id.user_name_container).performClick();
        hostTurns();
        waitFor(MemberMainWorkFragment.class);
        waitUntil(() -> "Cvetka Zupan".contentEquals(((TextView) main().findViewById(R.id.user_name)).getText()));
    }

    private String gray() {
        return String.format("%06X", main().getResources().getColor(R.color.work_time_line_gray) & 0xFFFFFF);
    }
}
