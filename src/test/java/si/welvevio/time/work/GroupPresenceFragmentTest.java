/*
 * Signs in a team leader and sets up three members for today: one present, one absent and one on
 * an approved absence. It then checks the team list in team mode and the member views that the
 * list opens. Setup calls go straight to the test server through post, which encrypts the JSON
 * with a user's key and decrypts the answer. Tapping the first member opens that member's day,
 * which has no clock-in button for the leader, and the week slider then shows the member's seven
 * days.
 */
package si.welvevio.time.work;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import si.welvevio.time.AppTestSupport;
import si.welvevio.time.R;
import si.welvevio.time.WelvevioMainActivity;
import si.welvevio.time.account.UserAccount;
import si.welvevio.time.helpers.DateTimeHelper;
import si.welvevio.time.security.AdvancedAesEncryption;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The team's presence in team mode, and from it a member's day and week. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GroupPresenceFragmentTest extends AppTestSupport {

    @Test
    public void teamListShowsWhoIsInAndOpensAMembersDayAndWeek() throws Exception {
        String today = DateTimeHelper.toDateString(LocalDate.now());
        // A clocking at 00:00 today makes member 101 present for the rest of the day.
        server.addClocking("101", today + " 00:00", "66");
        UserAccount leader = signIn("100");
        // David Horvat is on an approved vacation today: a special status.
        server.setUserKey("103", "K103K103K1");
        // Member 103 files a request for today under their own key.
        post("103", "K103K103K1", "Approval/AddUserRequest", "{\"RequestDefinitionId\":\"1\",\"StartDate\":\"" + today + "\",\"EndDate\":\"" + today + "\"}");
        // The leader takes the id of the first request that waits for approval.
        String id = JsonParser.parseString(post("100", leader.userKey, "Approval/GetApproverRequests", "{}"))
                .getAsJsonObject().getAsJsonArray("ApproverRequests").get(0).getAsJsonObject().get("Id").getAsString();
        // Approving the request gives member 103 the special status.
        post("100", leader.userKey, "Approval/ManagePendingUserRequests", "{\"RequestIds\":[\"" + id + "\"],\"ApproveAction\":true}");

        WelvevioMainActivity main = launch(WelvevioMainActivity.class).get();
        waitUntil(() -> ((TextView) main.findViewById(R.id.user_name)).length() > 0);
        main.findViewById(R.id.user_mode).performClick();
        main.findViewById(R.id.user_mode_team).performClick();
        // The list fills after the switch to team mode, and the wait lasts until all three members
        // have rows.
        waitUntil(() -> main.findViewById(R.id.list_group_presence) != null && ((ListView) main.findViewById(R.id.list_group_presence)).getChildCount() == 3);
        ListView team = main.findViewById(R.id.list_group_presence);
        assertEquals("Bor Kranjc", ((TextView) team.getChildAt(0).findViewById(R.id.user_name)).getText().toString());
        // Rows follow the order present, not present, special status.
        assertEquals(R.drawable.presence_present, image(team.getChildAt(0)));
        assertEquals(R.drawable.presence_not_present, image(team.getChildAt(1)));
        assertEquals(R.drawable.presence_special_status, image(team.getChildAt(2)));

        team.getChildAt(0).findViewById(R.id.user_name_container).performClick();
        waitUntil(() -> main.findViewById(R.id.user_name_ref_layout) != null && main.findViewById(R.id.user_name_ref_layout).getVisibility() == View.VISIBLE);
        assertEquals("Bor Kranjc", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        assertEquals("#0101", ((TextView) main.findViewById(R.id.user_ref_id)).getText().toString());
        // The clock-in button is hidden on another member's day.
        assertEquals(View.GONE, main.findViewById(R.id.button_clock_in).getVisibility());
        assertEquals("00:00", ((TextView) main.findViewById(R.id.work_details_time)).getText().toString());

        main.findViewById(R.id.top_slider_week).performClick();
        waitUntil(() -> main.findViewById(R.id.user_top_data_layout) != null && main.findViewById(R.id.user_top_data_layout).getVisibility() == View.VISIBLE);
        assertEquals("Bor Kranjc", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        // Seven rows, one per weekday.
        assertEquals(7, ((android.view.ViewGroup) main.findViewById(R.id.work_week_timelines)).getChildCount());
    }

    private static int image(View row) {
        // Robolectric's shadow tells which drawable resource the image was made from.
        return shadowOf(((ImageView) row.findViewById(R.id.user_presence_image)).getDrawable()).getCreatedFromResId();
    }

    /** A call to the server as the given user, the way the app makes it; returns the decrypted answer. */
    private static String post(String userId, String key, String action, String json) throws Exception {
        // The ciphertext is URL-encoded so that it survives as a query parameter.
        URL url = new URL(serverUrl() + "/spicatime/" + action + "/?userId=" + userId + "&data="
                + URLEncoder.encode(AdvancedAesEncryption.encrypt(json, key), "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        // The answer body is read as UTF-8 and decrypted with the same key; an error status makes
        // getInputStream throw.
        return AdvancedAesEncryption.decrypt(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8), key);
    }
}
