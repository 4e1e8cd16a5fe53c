/*
 * Exercises the group clocking dialog on the team presence view. There people are picked from a
 * searchable list or by scanning NFC tags, and then clocked together. Setup makes NFC present and
 * enabled, signs in, launches the main activity and switches it to team mode. Each test opens the
 * dialog through the main clock-in button. Results are read from toasts, the dialog's lists, the
 * presence icons, the stored offline requests and the sounds played by the activity's sound pool,
 * which is reached by reflection.
 */
package si.welvevio.time.clocking.group;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import si.welvevio.time.AppTestSupport;
import si.welvevio.time.R;
import si.welvevio.time.WelvevioMainActivity;
import si.welvevio.time.api.clocking.AddGroupClockingRequestData;
import si.welvevio.time.api.common.GroupPresenceDataResponse;
import si.welvevio.time.storeddata.UserStoredData;
import si.welvevio.time.storeddata.UserStoredDataHelper;
import si.welvevio.time.work.StoredGroupClockingEventsHelper;
import standin.nfc.StandInTag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Group clocking from the team presence screen: people list, NFC scan, clocking, offline store. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GroupClockingFragmentTest extends AppTestSupport {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<WelvevioMainActivity> controller;
    private WelvevioMainActivity main;
    private GroupClockingFragment dialog;

    @Before
    public void openTeamPresence() {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        signIn("100");
        controller = launch(WelvevioMainActivity.class);
        main = controller.get();
        waitUntil(() -> ((TextView) main.findViewById(R.id.user_name)).length() > 0);
        main.findViewById(R.id.user_mode).performClick();
        main.findViewById(R.id.user_mode_team).performClick();
        waitUntil(() -> presence() != null && presence().getAdapter() != null && presence().getChildCount() == 3);
    }

    @Test
    public void peopleChosenBySearchAndTapAreClockedTogether() {
        markSpecialStatus("103");
        openDialog();
        // With nobody selected, clock-in starts disabled.
        assertFalse(view(R.id.button_clock_in).isEnabled());

        view(R.id.button_group_clocking_people_list).performClick();
        assertEquals(View.VISIBLE, view(R.id.group_clocking_people_list).getVisibility());
        // Each search refilters the list, so getChildAt(0) is the first match for the current
        // text, while earlier picks stay selected.
        search("#0102");
        assertEquals(List.of("Cvetka Zupan"), names(R.id.list_group_clocking_people));
        tap(people().getChildAt(0));
        search("bor");
        tap(people().getChildAt(0));
        search("");
        tap(people().getChildAt(2)); // David Horvat has a special status: not picked
        view(R.id.button_group_clocking_people_list_submit).performClick();

        assertEquals(View.VISIBLE, view(R.id.group_clocking_main).getVisibility());
        // Bor is listed before Cvetka even though Cvetka was picked first, so this list does not
        // follow tap order.
        assertEquals(List.of("Bor Kranjc", "Cvetka Zupan"), names(R.id.list_group_clocking_selected_people));
        view(R.id.button_clock_in).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Saved successfully.", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isAdded());
        // The presence list reloads from the server: both are in now.
        waitUntil(() -> presenceImage(0) == R.drawable.presence_present && presenceImage(1) == R.drawable.presence_present);
        // Row 2 stays not present because the special-status person was never picked.
        assertEquals(R.drawable.presence_not_present, presenceImage(2));
    }

    @Test
    public void offlineGroupClockingIsStoredAndReachesTheServerFromTheTeamView() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // No one is special in this test, so row 2, user 103, can be picked, and with no network
        // the clocking is stored.
        shadowOf(cm).setActiveNetworkInfo(null);
        openDialog();
        view(R.id.button_group_clocking_people_list).performClick();
        tap(people().getChildAt(2));
        view(R.id.button_group_clocking_people_list_submit).performClick();
        view(R.id.button_clock_in).performClick();
        waitUntil(() -> !dialog.isAdded());

        AddGroupClockingRequestData[] stored = StoredGroupClockingEventsHelper.getGroupClockingRequests(main);
        assertEquals(1, stored.length);
        assertArrayEquals(new String[] { "103" }, stored[0].UserIds);
        assertFalse(stored[0].IsOnline);

        shadowOf(cm).setActiveNetworkInfo(network);
        // The second refresh is clicked only after the store has emptied, and then the test waits
        // for row 2 to show present.
        main.findViewById(R.id.nav_refresh).performClick();
        waitUntil(() -> StoredGroupClockingEventsHelper.getGroupClockingRequests(main).length == 0);
        main.findViewById(R.id.nav_refresh).performClick();
        waitUntil(() -> presenceImage(2) == R.drawable.presence_present);
    }

    @Test
    public void eachWayToChoosePeopleNeedsItsPermission() {
        UserStoredData stored = UserStoredDataHelper.getUserStoredData(main);
        // Both ways of choosing people are switched off in the stored data before the dialog
        // opens.
        stored.groupClockingPermissions.ManualSelectionAllowed = false;
        stored.groupClockingPermissions.NfcScanningAllowed = false;
        openDialog();
        view(R.id.button_group_clocking_people_list).performClick();
        assertEquals("You are not allowed to choose people from the list.", ShadowToast.getTextOfLatestToast());
        view(R.id.button_group_clocking_scan).performClick();
        assertEquals("You are not allowed to choose people by scanning.", ShadowToast.getTextOfLatestToast());
        // After a refused choice both panels stay hidden and the dialog stays on its main panel.
        assertEquals(View.INVISIBLE, view(R.id.group_clocking_people_list).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.group_clocking_scan).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.group_clocking_main).getVisibility());
        view(R.id.close_dialog_img).performClick();

        stored.userPermissions.GroupClockingAllowed = false;
        // Pausing and resuming is enough for the activity to hide clock-in once group clocking is
        // disallowed.
        controller.pause().resume();
        assertEquals(View.GONE, main.findViewById(R.id.button_clock_in).getVisibility());
    }

    @Test
    public void scannedTagsSelectTheirPeople() throws Exception {
        openDialog();
        view(R.id.button_group_clocking_scan).performClick();
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(main);
        assertSame(main, shadowOf(nfc).getEnabledActivity());
        // The platform fills the tag into the dispatch intent, so it must be mutable.
        PendingIntent dispatch = PendingIntent.getActivity(main, 0, new Intent(main, WelvevioMainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_NO_CREATE);
        assertFalse(shadowOf(dispatch).isImmutable());

        // An Ultralight tag with "101" at byte 16 and a Classic tag with "102" at byte 64 select
        // Cvetka Zupan and Bor Kranjc in scan order, each with a success sound.
        scan(StandInTag.ultralight(memory(64, 16, "101")));
        scan(StandInTag.classic(memory(1024, 64, "102")));
        assertEquals(List.of("Cvetka Zupan", "Bor Kranjc"), names(R.id.list_group_scan_selected_people));
        assertEquals(2, sounds().getResourcePlaybacks(R.raw.success).size());
        assertFalse(sounds().wasResourcePlayed(R.raw.warning));

        // Ending the scan turns foreground dispatch off and returns to the main panel with both
        // people selected.
        view(R.id.button_group_scan_end_scanning).performClick();
        assertSame(main, shadowOf(nfc).getDisabledActivity());
        assertEquals(View.VISIBLE, view(R.id.group_clocking_main).getVisibility());
        assertEquals(List.of("Bor Kranjc", "Cvetka Zupan"), names(R.id.list_group_clocking_selected_people));
        assertTrue(view(R.id.button_clock_in).isEnabled());
    }

    @Test
    public void tagsThatSelectNobodyAreToldApartAndWarn() throws Exception {
        markSpecialStatus("103");
        openDialog();
        view(R.id.button_group_clocking_scan).performClick();
        // createMockTag builds a platform Tag with a one-byte ID and a single technology entry; it
        // is expected to be refused as not MIFARE.
        Tag plainNfcA = Tag.createMockTag(new byte[] { 1 }, new int[] { 1 }, new Bundle[] { new Bundle() }, 0);

        assertEquals("Unknown person.", scan(StandInTag.ultralight(memory(64, 16, "999"))));
        assertEquals("This person has a special status and cannot be clocked.", scan(StandInTag.classic(memory(1024, 64, "103"))));
        assertEquals("The tag holds no person ID.", scan(StandInTag.ultralight(new byte[64])));
        // A tag that can't be read (taken away too early), or a Classic sector the default key doesn't open
        assertFalse(ShadowToast.showedToast("The tag could not be read."));
        // Because the read-failure toast was checked as absent just before, it must come from this
        // scan: a null memory shows it and then the no-ID toast, which scan returns.
        assertEquals("The tag holds no person ID.", scan(StandInTag.ultralight(null)));
        assertTrue(ShadowToast.showedToast("The tag could not be read."));
        // A Classic tag with no memory shows the default-key toast before the same no-ID toast.
        assertEquals("The tag holds no person ID.", scan(StandInTag.classic(null)));
        assertTrue(ShadowToast.showedToast("The tag could not be unlocked with the default key."));
        assertEquals("This is not a MIFARE tag.", scan(plainNfcA));
        assertEquals("The tag could not be read.", scan(null));

        // The seven scans play five warning sounds and no success sound, and nobody ends up
        // selected.
        assertEquals(5, sounds().getResourcePlaybacks(R.raw.warning).size());
        assertFalse(sounds().wasResourcePlayed(R.raw.success));
        assertEquals(0, list(R.id.list_group_scan_selected_people).getCount());
    }

    /**
     * Sets PresenceStatus to 2, the value the tests expect to be refused with the special-status
     * message; an ID that is not found changes nothing.
     */
    private void markSpecialStatus(String userId) {
        for (GroupPresenceDataResponse person : UserStoredDataHelper.getUserStoredData(main).groupPresenceData)
            if (person.UserId.equals(userId))
                person.PresenceStatus = 2;
    }

    /**
     * Stores the dialog that the view helpers read from, so they throw a NullPointerException if
     * used before this runs.
     */
    private void openDialog() {
        main.findViewById(R.id.button_clock_in).performClick();
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag(GroupClockingFragment.class.getName()) != null);
        dialog = (GroupClockingFragment) main.getSupportFragmentManager().findFragmentByTag(GroupClockingFragment.class.getName());
    }

    /** The platform's hand-over of a discovered tag; returns the text of the last toast it caused. */
    private String scan(Tag tag) {
        // Counting toasts first tells a new toast from an old one, and idling for a second lets
        // the work posted for the intent run.
        int before = ShadowToast.shownToastCount();
        main.onNewIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ShadowToast.shownToastCount() > before ? ShadowToast.getTextOfLatestToast() : null;
    }

    /** Tag memory of the given size with the text at the offset (Ultralight page 4 = 16, Classic block 4 = 64). */
    private static byte[] memory(int size, int offset, String text) {
        // Copies text.length() bytes of the default encoding, which matches for these ASCII IDs.
        // For example, memory(64, 16, "101") puts the digits at bytes 16 to 18 and leaves the rest
        // zero, and text that runs past size throws.
        byte[] memory = new byte[size];
        System.arraycopy(text.getBytes(), 0, memory, offset, text.length());
        return memory;
    }

    private ShadowSoundPool sounds() throws Exception {
        // Two reflective reads reach the activity's private sound pool so that Robolectric's
        // shadow can report what was played.
        return shadowOf((SoundPool) field(field(main, "_soundManager"), "_soundPool"));
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, so a field declared in a superclass
        // raises NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private void search(String text) {
        ((EditText) view(R.id.group_clocking_people_search)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap: the list itself decides whether the row takes it. */
    private static void tap(View row) {
        // Idling first finishes layout so the position is current; down and up 50 ms apart at the
        // row's centre go through the root view, and the last idle runs the click handling.
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        row.getLocationInWindow(at);
        float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        row.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        row.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private List<String> names(int listId) {
        // Names come from the adapter's items, so rows that are not drawn are included, and each
        // item must be a GroupPresenceDataResponse.
        ListView list = list(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            names.add(((GroupPresenceDataResponse) list.getItemAtPosition(i)).UserFullName);
        return names;
    }

    private int presenceImage(int row) {
        // Robolectric's drawable shadow reports the resource the row's presence icon was created
        // from.
        return shadowOf(((android.widget.ImageView) presence().getChildAt(row).findViewById(R.id.user_presence_image)).getDrawable()).getCreatedFromResId();
    }

    private ListView presence() { return main.findViewById(R.id.list_group_presence); }

    private ListView people() { return list(R.id.list_group_clocking_people); }

    private ListView list(int id) { return (ListView) view(id); }

    private View view(int id) { return dialog.getView().findViewById(id); }
}
