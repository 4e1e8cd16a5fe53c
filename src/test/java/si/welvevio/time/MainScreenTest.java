/*
 * Drives the main activity for seed users against the in-process API server and checks the tab
 * bar, the user-mode menu, the summary menu and the back stack. Each test begins in start(), which
 * signs in and waits until the day view has loaded. tabs() gives the checked state of all three
 * tabs as one string, so a screen change and its tab highlight are asserted together. The last
 * test points the account at a port where nothing listens, both before any data has arrived and
 * after a screen has loaded.
 */
package si.welvevio.time;

import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Arrays;

import si.welvevio.time.account.UserAccount;
import si.welvevio.time.account.UserAccountHelper;
import si.welvevio.time.requests.my.RequestsFragment;
import si.welvevio.time.storeddata.UserStoredDataHelper;
import si.welvevio.time.requests.team.PendingRequestsFragment;
import si.welvevio.time.summary.calculations.DayCalculationsFragment;
import si.welvevio.time.summary.violations.ViolationsFragment;
import si.welvevio.time.work.GroupPresenceFragment;
import si.welvevio.time.work.MainWorkFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test runs on a 360 by 640 dp extra-high-density screen, the same one the start-up pictures
 * use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest extends MainScreenTestSupport {

    /** Which tabs are checked: work, requests, summary. */
    private String tabs() {
        // For example, with only the requests tab checked the loop builds "010".
        String s = "";
        for (int id : new int[] { R.id.tab_work, R.id.tab_requests, R.id.tab_summary })
            s += ((CheckBox) main().findViewById(id)).isChecked() ? "1" : "0";
        return s;
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both give false.
     */
    private boolean visible(int menuId) {
        return main().findViewById(menuId).getVisibility() == View.VISIBLE;
    }

    private void tap(int id) {
        // performClick runs the click listener at once, so a menu it opens can be asserted on the
        // next line without waiting.
        main().findViewById(id).performClick();
    }

    /** Back to the expected screen, which has then loaded its data. */
    private void back(Class<? extends AbstractWelvevioFragment> expected) {
        // Pops one screen. The waits then let the screen it returns to reload and its progress
        // dialog close.
        main().onBackPressed();
        waitFor(expected);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void teamModeSwitchesTheTabsScreensAndBackClosesMenusThenStepsBackToTheEnd() {
        // User 100 has group view, so the mode button is clickable and group presence is preloaded
        // on start.
        start("100");
        assertEquals("[android.permission.ACCESS_FINE_LOCATION, android.permission.ACCESS_COARSE_LOCATION]",
                Arrays.toString(shadowOf(main()).getLastRequestedPermission().requestedPermissions));
        // The preload ends in stored data, and the seed server returns three entries for this
        // user.
        waitUntil(() -> UserStoredDataHelper.getUserStoredData(main()).groupPresenceData != null);
        assertEquals(3, UserStoredDataHelper.getUserStoredData(main()).groupPresenceData.length);
        assertEquals("100", tabs());
        assertTrue(main().findViewById(R.id.user_mode).isClickable());

        tap(R.id.user_mode);
        assertTrue(visible(R.id.user_mode_menu));
        // Back first closes an open menu and stays on the same screen.
        main().onBackPressed();
        assertFalse(visible(R.id.user_mode_menu));

        tap(R.id.user_mode);
        // Team mode shows group presence and leaves the work tab checked.
        tapAndWait(R.id.user_mode_team);
        assertTrue(shown() instanceof GroupPresenceFragment);
        assertEquals("100", tabs());
        tapAndWait(R.id.tab_requests);
        assertTrue(shown() instanceof PendingRequestsFragment);
        assertEquals("010", tabs());
        tap(R.id.user_mode);
        tapAndWait(R.id.user_mode_my);
        assertTrue(shown() instanceof RequestsFragment);

        // The summary tab only opens its menu, so requests stays checked until an entry is picked.
        tap(R.id.tab_summary);
        assertTrue(visible(R.id.tab_summary_menu));
        assertEquals("010", tabs());
        main().onBackPressed();
        assertFalse(visible(R.id.tab_summary_menu));
        assertTrue(shown() instanceof RequestsFragment);

        // Each back steps one screen through the history, and the tabs follow: team requests, then
        // group presence, then the work screen.
        back(PendingRequestsFragment.class);
        assertEquals("010", tabs());
        back(GroupPresenceFragment.class);
        back(MainWorkFragment.class);
        assertEquals("100", tabs());
        assertFalse(main().isFinishing());
        // Only with no history left does back finish the activity.
        main().onBackPressed();
        assertTrue(main().isFinishing());
    }

    @Test
    public void withoutGroupViewTheModeButtonIsOffAndSummaryOpensDayCalculations() {
        // User 101 has no group view: the mode button is not clickable, and summary skips its menu
        // and opens day calculations.
        start("101");
        assertFalse(main().findViewById(R.id.user_mode).isClickable());

        tap(R.id.tab_summary);
        assertFalse(visible(R.id.tab_summary_menu));
        waitFor(DayCalculationsFragment.class);
        assertEquals("001", tabs());
    }

    @Test
    public void theDayViewIsShownBeforeTheUsersDataArrivedAndAfterTheConnectionIsLost() throws Exception {
        String deadUrl;
        // Binds a free port and closes the socket again, so the URL points at a port where
        // connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadUrl = "http://127.0.0.1:" + socket.getLocalPort();
        }
        UserAccount account = signIn("101");
        // The account is saved with the unreachable URL before launch, so every call of the start
        // fails.
        account.setServerUrl(deadUrl);
        UserAccountHelper.saveUserAccount(RuntimeEnvironment.getApplication(), account);
        controller = launch(WelvevioMainActivity.class);
        // Both calls of the start have failed: the group presence preload's toast, the day view's offline look.
        String noConnection = main().getString(R.string.common_error_no_connection);
        waitUntil(() -> ShadowToast.showedToast(noConnection) && main().findViewById(R.id.nav_offline_text).getVisibility() == View.VISIBLE);
        // No permissions arrived from the server, so the requests tab is refused with a toast and
        // the work screen stays.
        tap(R.id.tab_requests);
        assertEquals(main().getString(R.string.common_server_error_permissions_not_received), ShadowToast.getTextOfLatestToast());
        waitFor(MainWorkFragment.class);
        assertEquals("100", tabs());

        // Signing in again restores the working URL. The URL is then switched only after
        // violations have loaded, so the refresh fails and returns to the work screen.
        start("100");
        openSummary(R.id.tab_summary_violators);
        waitFor(ViolationsFragment.class);
        account = UserAccountHelper.getUserAccount(main());
        account.setServerUrl(deadUrl);
        UserAccountHelper.saveUserAccount(main(), account);
        tap(R.id.nav_refresh);
        waitFor(MainWorkFragment.class);
        assertEquals(noConnection, ShadowToast.getTextOfLatestToast());
    }
}
