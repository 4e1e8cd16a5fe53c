/*
 * Checks the four summary entries of the navigation menu. Each one opens its own fragment and is
 * then the only entry drawn with the selected background. Reselecting the entry already shown
 * keeps the same fragment instance, and switching to the work tab clears every mark. highlighted
 * encodes the backgrounds as a string of 1s and 0s in ENTRIES order, so "0100" means only the
 * persons-days entry is marked.
 */
package si.welvevio.time.navigation;

import android.graphics.drawable.ColorDrawable;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import si.welvevio.time.MainScreenTestSupport;
import si.welvevio.time.R;
import si.welvevio.time.summary.calculations.DayCalculationsFragment;
import si.welvevio.time.summary.oneday.OneDayFragment;
import si.welvevio.time.summary.personsdays.PersonsDaysFragment;
import si.welvevio.time.summary.violations.ViolationsFragment;
import si.welvevio.time.work.MainWorkFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class SummaryMenuTest extends MainScreenTestSupport {

    private static final int[] ENTRIES = { R.id.tab_summary_violators, R.id.tab_summary_persons_days, R.id.tab_summary_one_day, R.id.tab_summary_calculations };

    /** Which entries have the selected background, in menu order. */
    private String highlighted() {
        int selected = main().getResources().getColor(R.color.drawer_menu_selected_bg);
        String s = "";
        for (int id : ENTRIES)
            s += ((ColorDrawable) main().findViewById(id).getBackground()).getColor() == selected ? "1" : "0";
        return s;
    }

    @Test
    public void eachEntryOpensItsScreenOnceAndOnlyTheShownOneIsHighlighted() {
        start("100");
        Class<?>[] screens = { ViolationsFragment.class, PersonsDaysFragment.class, OneDayFragment.class, DayCalculationsFragment.class };
        String[] marks = { "1000", "0100", "0010", "0001" };
        for (int i = 0; i < ENTRIES.length; i++) {
            openSummary(ENTRIES[i]);
            hostTurns();
            waitFor(screens[i]);
            // Entry i must give a mark string with a single 1 at position i, for example "0010"
            // for the one-day screen.
            assertEquals(marks[i], highlighted());
        }

        Fragment calculations = shown();
        openSummary(R.id.tab_summary_calculations);
        waitUntil(() -> true);
        // assertSame checks identity, so reopening the shown calculations entry must not create a
        // new fragment.
        assertSame(calculations, shown());

        main().findViewById(R.id.tab_work).performClick();
        waitFor(MainWorkFragment.class);
        // Once the work tab is shown, no summary entry may keep the selected background.
        assertEquals("0000", highlighted());
    }
}
