/*
 * Drives the main screen's clock-in dialog under Robolectric along two paths. The online test
 * picks the third of the spinner's five events, taps clock in, and expects a success toast, the
 * dialog removed, and the day view listing only that event. The offline test grants location
 * permissions, enables GPS, clears the active network and feeds one location fix, so the clocking
 * goes to the local store with its position and IsOnline false. It then makes the server fail,
 * refreshes into the offline state, and checks that the dialog lists the stored clockings by event
 * name. openDialog taps a button on the activity that the @Before step started.
 */
package si.welvevio.time.clocking.single;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import si.welvevio.time.MainScreenTestSupport;
import si.welvevio.time.R;
import si.welvevio.time.WelvevioMainActivity;
import si.welvevio.time.account.UserAccount;
import si.welvevio.time.account.UserAccountHelper;
import si.welvevio.time.api.clocking.AddClockingRequestData;
import si.welvevio.time.work.StoredClockingEventsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Clock in from the day view: online to the server, without network into the offline store. */
@RunWith(RobolectricTestRunner.class)
public class ClockingFragmentTest extends MainScreenTestSupport {

    private final Application app = RuntimeEnvironment.getApplication();
    private UserAccount account;
    private WelvevioMainActivity main;
    /**
     * Reassigned on every openDialog call, so after a second open it refers to the new fragment,
     * not the one already closed.
     */
    private ClockingFragment dialog;

    @Before
    public void openDayView() {
        main = start("100");
        // The account is read after start so the offline test can change its server URL and save
        // it back.
        account = UserAccountHelper.getUserAccount(app);
    }

    @Test
    public void clockInSendsTheChosenEventAndTheDayViewShowsIt() {
        openDialog();
        Spinner events = (Spinner) dialog.getView().findViewById(R.id.clocking_select_event_spinner);
        // Five events are offered with Work preselected; index 2 must be the event the day view
        // later lists, Business trip.
        assertEquals(5, events.getCount());
        assertEquals("Work", events.getSelectedItem());
        events.setSelection(2);
        dialog.getView().findViewById(R.id.button_clock_in).performClick();

        // The toast comes only after the server answers, so the test polls instead of asserting at
        // once.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Saved successfully.", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isAdded());
        waitUntil(() -> eventNames(main.findViewById(R.id.work_details_layout)).equals(List.of("Business trip")));
    }

    @Test
    public void withoutNetworkTheClockingIsStoredWithItsPositionAndListedOffline() {
        // Permissions plus an enabled GPS provider let the dialog obtain a fix; a null active
        // network is what sends the clocking to the offline store instead of the server.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        openDialog();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(46.0512);
        fix.setLongitude(14.5058);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        // The condition is already true, so this call only lets pending work, such as the fix just
        // simulated, be handled before clock-in is tapped.
        waitUntil(() -> true);
        dialog.getView().findViewById(R.id.button_clock_in).performClick();

        waitUntil(() -> !dialog.isAdded());
        AddClockingRequestData[] stored = StoredClockingEventsHelper.getClockingRequests(main);
        assertEquals(1, stored.length);
        // No event was chosen, so the stored request carries the default event's id.
        assertEquals("66", stored[0].EventId);
        assertFalse(stored[0].IsOnline);
        // The coordinates are compared as floats with zero delta, so they must reach the stored
        // request unchanged.
        assertEquals(46.0512f, stored[0].GpsLocation.Latitude, 0f);
        assertEquals(14.5058f, stored[0].GpsLocation.Longitude, 0f);

        // The server can't be reached either: the day view turns offline and the dialog lists what is stored.
        account.setServerUrl("http://127.0.0.1:1");
        // Saving the account with a server URL that cannot be reached makes the following refresh
        // fail, which is what turns on the offline text.
        UserAccountHelper.saveUserAccount(app, account);
        main.findViewById(R.id.nav_refresh).performClick();
        waitUntil(() -> main.findViewById(R.id.nav_offline_text).getVisibility() == View.VISIBLE);
        // One stored earlier for an event that is no longer defined is listed without a name.
        AddClockingRequestData retired = new AddClockingRequestData();
        retired.DateTime = stored[0].DateTime;
        // The extra entry copies the first one's DateTime and differs only by an event id that no
        // defined event has, so the dialog shows an empty name for it.
        retired.EventId = "99";
        // The store is replaced with exactly these two entries, which is why three are counted
        // after one more offline clock-in.
        StoredClockingEventsHelper.stashClockingRequests(main, new AddClockingRequestData[] { stored[0], retired });
        openDialog();
        assertEquals(List.of("Work", ""), eventNames(dialog.getView().findViewById(R.id.clocking_events_layout)));
        dialog.getView().findViewById(R.id.button_clock_in).performClick();
        waitUntil(() -> !dialog.isAdded());
        // Two stashed entries plus the new offline clock-in make three.
        assertEquals(3, StoredClockingEventsHelper.getClockingRequests(main).length);
    }

    private void openDialog() {
        main.findViewById(R.id.button_clock_in).performClick();
        // Fragments are tagged with their class name; the lookup is polled because the fragment
        // transaction is committed asynchronously.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag(ClockingFragment.class.getName()) != null);
        dialog = (ClockingFragment) main.getSupportFragmentManager().findFragmentByTag(ClockingFragment.class.getName());
    }

    /** The event names of a WorkDetailsLayout's rows. */
    static List<String> eventNames(ViewGroup events) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < events.getChildCount(); i++) {
            TextView name = events.getChildAt(i).findViewById(R.id.work_details_description);
            // Children without a description view are skipped, so only rows that carry an event
            // name are collected.
            if (name != null)
                names.add(name.getText().toString());
        }
        return names;
    }
}
