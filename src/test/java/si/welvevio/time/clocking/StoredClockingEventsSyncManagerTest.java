/*
 * Drives the main screen to check how stored clocking requests are flushed to the server. A
 * clocking made with no network is stored and goes out on the next refresh, and a direct sync
 * sends single and group clockings in groups of five. The sync removes what the server accepted
 * and keeps what failed or was stored later. A Retrofit client with an interceptor decrypts each
 * request's data parameter and records the action and its clocking count for the assertions. The
 * last test checks the fixed offline clockings that prepareTestData stores.
 */
package si.welvevio.time.clocking;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import si.welvevio.time.MainScreenTestSupport;
import si.welvevio.time.R;
import si.welvevio.time.WelvevioMainActivity;
import si.welvevio.time.account.UserAccount;
import si.welvevio.time.account.UserAccountHelper;
import si.welvevio.time.api.clocking.AddClockingRequestData;
import si.welvevio.time.api.clocking.AddGroupClockingRequestData;
import si.welvevio.time.clocking.single.ClockingFragment;
import si.welvevio.time.helpers.DateTimeHelper;
import si.welvevio.time.security.AdvancedAesEncryption;
import si.welvevio.time.work.StoredClockingEventsHelper;
import si.welvevio.time.work.StoredGroupClockingEventsHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Stored offline clockings leave with the next online call, in batches of five. */
@RunWith(RobolectricTestRunner.class)
public class StoredClockingEventsSyncManagerTest extends MainScreenTestSupport {

    private final Application app = RuntimeEnvironment.getApplication();
    private UserAccount account;
    private WelvevioMainActivity main;

    /**
     * Starts the main screen through the support helper with "100", then reads the stored account,
     * whose server URL and userKey the sync test needs.
     */
    @Before
    public void openDayView() {
        main = start("100");
        account = UserAccountHelper.getUserAccount(app);
    }

    @Test
    public void aClockingStoredOfflineReachesTheServerWithTheNextOnlineCall() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the clocking must be stored instead of sent; the old NetworkInfo
        // is kept so it can be restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        clockIn(1);
        assertEquals(1, StoredClockingEventsHelper.getClockingRequests(main).length);

        shadowOf(cm).setActiveNetworkInfo(network);
        // The refresh button is the next online call; afterwards the store must be empty and the
        // day view must list only "Break".
        main.findViewById(R.id.nav_refresh).performClick();
        waitUntil(() -> StoredClockingEventsHelper.getClockingRequests(main).length == 0);
        waitUntil(() -> List.of("Break").equals(eventNames()));
    }

    @Test
    public void storedClockingsGoOutInBatchesOfFiveAndAFailedBatchStaysStoredWithTheRest() {
        List<String> sent = Collections.synchronizedList(new ArrayList<>());
        Retrofit retrofit = new Retrofit.Builder().baseUrl(account.getServerUrl() + "/")
                .client(new OkHttpClient.Builder().addInterceptor(chain -> {
                    Request request = chain.request();
                    String json;
                    try {
                        json = AdvancedAesEncryption.decrypt(request.url().queryParameter("data"), account.userKey);
                    } catch (Exception e) {
                        throw new IOException(e);
                    }
                    sent.add(request.url().pathSegments().get(2) + " " + JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("Clockings").size());
                    return chain.proceed(request);
                }).build())
                .addConverterFactory(ScalarsConverterFactory.create()).build();

        StoredClockingEventsHelper.stashClockingRequests(main, clockings(12, -1));
        StoredGroupClockingEventsHelper.stashGroupClockingRequests(main, groupClockings(6));
        StoredClockingEventsSyncManager.INSTANCE.sync(main, retrofit);
        // A clocking stored offline while the batches go out stays for the next sync.
        AddClockingRequestData[] withNew = clockings(13, -1);
        // Index 12 would fall at 08:12, so moving it to 17:00 makes a clocking the running sync
        // never received.
        withNew[12].DateTime = withNew[12].DateTime.replace("08:12", "17:00");
        StoredClockingEventsHelper.stashClockingRequests(main, withNew);
        // 12 clockings must leave as 5 + 5 + 2 and 6 group clockings as 5 + 1, and the store must
        // keep only the 17:00 entry.
        waitUntil(() -> StoredClockingEventsHelper.getClockingRequests(main).length == 1
                && StoredGroupClockingEventsHelper.getGroupClockingRequests(main).length == 0);
        assertEquals(List.of(withNew[12].DateTime), times(StoredClockingEventsHelper.getClockingRequests(main)));
        assertEquals(List.of("AddClocking 5", "AddClocking 5", "AddClocking 2"), only("AddClocking", sent));
        assertEquals(List.of("AddGroupClocking 5", "AddGroupClocking 1"), only("AddGroupClocking", sent));

        // The server refuses the seventh: the first batch is sent, the second fails and is kept with the third.
        sent.clear();
        // clockings(12, 6) gives index 6 event 99, so the batch holding indexes 5 to 9 is refused.
        AddClockingRequestData[] failing = clockings(12, 6);
        StoredClockingEventsHelper.stashClockingRequests(main, failing);
        StoredClockingEventsSyncManager.INSTANCE.sync(main, retrofit);
        AddClockingRequestData[] failingAndNew = Arrays.copyOf(failing, 13);
        failingAndNew[12] = withNew[12];
        StoredClockingEventsHelper.stashClockingRequests(main, failingAndNew);
        // Any length other than the 13 just stashed means the sync has written back its result.
        waitUntil(() -> StoredClockingEventsHelper.getClockingRequests(main).length != 13);
        // Batch 0–4 succeeds, batch 5–9 fails and batch 10–11 is never sent, and the group store
        // is already empty, so there are exactly two calls.
        assertEquals(List.of("AddClocking 5", "AddClocking 5"), sent);
        // subList(5, 12) holds the seven clockings from the failed batch onward, indexes 5 to 11.
        List<String> kept = new ArrayList<>(times(failing).subList(5, 12));
        kept.add(withNew[12].DateTime); // the one stored while the batches went out stays too
        assertEquals(kept, times(StoredClockingEventsHelper.getClockingRequests(main)));
    }

    /**
     * Opens the clocking dialog from the day view and waits for it under its class-name tag. It
     * then picks the spinner event at the given position, confirms, and waits until the dialog has
     * left.
     */
    private void clockIn(int eventPosition) {
        main.findViewById(R.id.button_clock_in).performClick();
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag(ClockingFragment.class.getName()) != null);
        ClockingFragment dialog = (ClockingFragment) main.getSupportFragmentManager().findFragmentByTag(ClockingFragment.class.getName());
        ((Spinner) dialog.getView().findViewById(R.id.clocking_select_event_spinner)).setSelection(eventPosition);
        dialog.getView().findViewById(R.id.button_clock_in).performClick();
        waitUntil(() -> !dialog.isAdded());
    }

    /**
     * Rows without a description view are skipped, so the list can be shorter than the child
     * count.
     */
    private List<String> eventNames() {
        List<String> names = new ArrayList<>();
        android.view.ViewGroup events = main.findViewById(R.id.work_details_layout);
        for (int i = 0; i < events.getChildCount(); i++) {
            TextView name = events.getChildAt(i).findViewById(R.id.work_details_description);
            if (name != null)
                names.add(name.getText().toString());
        }
        return names;
    }

    /** Yesterday's clockings 08:00, 08:01 …; the one at index refused has an event the server doesn't know. */
    private static AddClockingRequestData[] clockings(int count, int refused) {
        // For example, clockings(13, -1) ends at 08:12, and because -1 matches no index every
        // entry gets event 66.
        AddClockingRequestData[] list = new AddClockingRequestData[count];
        for (int i = 0; i < count; i++) {
            list[i] = new AddClockingRequestData();
            list[i].DateTime = DateTimeHelper.toDateString(LocalDate.now().minusDays(1)) + String.format(" 08:%02d", i);
            list[i].EventId = i == refused ? "99" : "66";
        }
        return list;
    }

    private static AddGroupClockingRequestData[] groupClockings(int count) {
        // Yesterday's group clockings at 09:00, 09:01 and on, each with event 66 for users 101 and
        // 102.
        AddGroupClockingRequestData[] list = new AddGroupClockingRequestData[count];
        for (int i = 0; i < count; i++) {
            list[i] = new AddGroupClockingRequestData();
            list[i].DateTime = DateTimeHelper.toDateString(LocalDate.now().minusDays(1)) + String.format(" 09:%02d", i);
            list[i].EventId = "66";
            list[i].UserIds = new String[] { "101", "102" };
        }
        return list;
    }

    /**
     * The trailing space makes the prefix match the whole action name, and the recorded order is
     * kept.
     */
    private static List<String> only(String action, List<String> sent) {
        List<String> list = new ArrayList<>();
        for (String call : sent)
            if (call.startsWith(action + " "))
                list.add(call);
        return list;
    }

    private static List<String> times(AddClockingRequestData[] clockings) {
        List<String> list = new ArrayList<>();
        for (AddClockingRequestData clocking : clockings)
            list.add(clocking.DateTime);
        return list;
    }

    @Test
    public void prepareTestDataStoresElevenOfflineWorkClockingsTwoMinutesApart() {
        // Eleven single clockings are expected at 12:20 through 12:40, two minutes apart, all with
        // event 66, none online and each with a GPS location.
        StoredClockingEventsSyncManager.INSTANCE.prepareTestData();

        String stored = "";
        // substring(11) drops the first eleven characters of DateTime and leaves the time that is
        // compared, and every entry, the last included, ends with a comma.
        for (AddClockingRequestData c : StoredClockingEventsHelper.getClockingRequests(RuntimeEnvironment.getApplication()))
            stored += c.DateTime.substring(11) + " " + c.EventId + (c.IsOnline ? " online" : "") + (c.GpsLocation != null ? "" : " no GPS") + ",";
        assertEquals("12:20 66,12:22 66,12:24 66,12:26 66,12:28 66,12:30 66,12:32 66,12:34 66,12:36 66,12:38 66,12:40 66,", stored);
    }
}
