package si.welvevio.time;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collection;

import si.welvevio.time.summary.calculations.CalculationsPeopleAutocompleteManager;
import si.welvevio.time.summary.calculations.DayCalculationsFragment;
import si.welvevio.time.summary.calculations.MonthCalculationsFragment;
import si.welvevio.time.summary.calculations.WeekCalculationsFragment;
import si.welvevio.time.summary.oneday.OneDayFragment;
import si.welvevio.time.summary.personsdays.PersonsDaysFragment;
import si.welvevio.time.summary.violations.ViolationsFragment;
import si.welvevio.time.work.MainWorkFragment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen as the launcher starts it for a seed user, with the host's part of an
 * orientation turn. Shared by the tests of the main screen and its summaries.
 */
public abstract class MainScreenTestSupport extends AppTestSupport {

    protected ActivityController<WelvevioMainActivity> controller;

    /** The app keeps screen state in statics, which outlive a test in this JVM: start as a new process. */
    @Before
    public void newProcess() throws Exception {
        MainWorkFragment.setCurrentDate(null);
        clear(WelvevioMainActivity.class, "_backStack");
        clear(CalculationsPeopleAutocompleteManager.class, "_selectedPerson");
        for (Class<?> c : new Class<?>[] { ViolationsFragment.class, OneDayFragment.class, DayCalculationsFragment.class })
            clear(c, "_currentDate");
        for (Class<?> c : new Class<?>[] { PersonsDaysFragment.class, WeekCalculationsFragment.class, MonthCalculationsFragment.class })
            clear(c, "_startDate", "_endDate");
    }

    private static void clear(Class<?> c, String... names) throws Exception {
        for (String name : names) {
            Field field = c.getDeclaredField(name);
            field.setAccessible(true);
            if (field.get(null) instanceof Collection)
                ((Collection<?>) field.get(null)).clear();
            else
                field.set(null, null);
        }
    }

    /** Launches the main screen for a seed user and waits until the day view has loaded. */
    protected WelvevioMainActivity start(String userId) {
        signIn(userId);
        controller = launch(WelvevioMainActivity.class);
        waitUntil(() -> ((TextView) main().findViewById(R.id.user_name)).length() > 0);
        return main();
    }

    /** The activity now shown (an orientation turn recreates it). */
    protected WelvevioMainActivity main() {
        return controller.get();
    }

    protected Fragment shown() {
        return main().getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    protected void waitFor(Class<?> fragmentClass) {
        waitUntil(() -> shown() != null && shown().getClass() == fragmentClass);
    }

    /** Taps a view and waits until the call it started has been answered (its progress dialog is gone). */
    protected void tapAndWait(int id) {
        main().findViewById(id).performClick();
        // The screen that the tap commits starts its call when the looper runs, not at once.
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps the summary tab and an entry of its menu. */
    protected void openSummary(int entryId) {
        main().findViewById(R.id.tab_summary).performClick();
        main().findViewById(entryId).performClick();
    }

    /**
     * The host's part when the activity has asked for another orientation: the configuration
     * changes and the activity is recreated in it.
     */
    protected WelvevioMainActivity hostTurns() {
        int requested = main().getRequestedOrientation();
        if (requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || requested == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            RuntimeEnvironment.setQualifiers(requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "+land" : "+port");
            controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
            controller.visible();
        }
        return main();
    }
}
