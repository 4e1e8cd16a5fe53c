/*
 * Exercises LoginActivity's Connect form and how the app handles the server's answers. A
 * successful connect hands over to the main activity. Bad input and an unknown key are refused on
 * the form. A request that cannot be encrypted is never built, and a 400 during later use logs out
 * back to a prefilled Connect form. A refusal that carries a server message shows that message and
 * keeps the user signed in. Keys are set on the in-process server before connecting so it can
 * decrypt the requests.
 */
package si.welvevio.time.account;

import android.app.Activity;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import si.welvevio.time.AppTestSupport;
import si.welvevio.time.ApiRequestCallback;
import si.welvevio.time.R;
import si.welvevio.time.WelvevioMainActivity;
import si.welvevio.time.api.clocking.AddClockingRequest;
import si.welvevio.time.api.clocking.AddClockingRequestData;
import si.welvevio.time.api.common.SuccessResponse;
import si.welvevio.time.api.common.UserIdRequest;
import si.welvevio.time.apiCommunication.ApiUrlInterfaces;
import si.welvevio.time.settings.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest extends AppTestSupport {

    /**
     * Launches a fresh form, fills it and taps Connect. It returns at once, so callers wait for
     * any answer from the server themselves.
     */
    private LoginActivity connect(String userId, String url) {
        LoginActivity login = launch(LoginActivity.class).get();
        ((EditText) login.findViewById(R.id.user_id)).setText(userId);
        ((EditText) login.findViewById(R.id.server_url)).setText(url);
        login.findViewById(R.id.button_connect).performClick();
        return login;
    }

    /**
     * The text the form shows is this install's generated key.
     */
    private static String key(Activity login) {
        return ((TextView) login.findViewById(R.id.user_key)).getText().toString();
    }

    @Test
    public void connectWithSeedUserOpensDayView() {
        LoginActivity login = launch(LoginActivity.class).get();
        // Registers the form's generated key for user 101 so the server can decrypt the connect
        // request.
        server.setUserKey("101", key(login));
        ((EditText) login.findViewById(R.id.user_id)).setText("101");
        ((EditText) login.findViewById(R.id.server_url)).setText(serverUrl() + "/");
        login.findViewById(R.id.button_connect).performClick();
        // The form finishes only after the server has accepted the connect.
        waitUntil(login::isFinishing);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(WelvevioMainActivity.class.getName(), next.getComponent().getClassName());
        WelvevioMainActivity main = Robolectric.buildActivity(WelvevioMainActivity.class, next).setup().get();
        waitUntil(() -> ((TextView) main.findViewById(R.id.user_name)).length() > 0);
        assertEquals("Bor Kranjc", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        // The URL is saved without the typed trailing slash and with the API path appended.
        assertEquals(serverUrl() + "/spicatime", UserAccountHelper.getUserAccount(main).getServerUrl());
    }

    @Test
    public void connectRefusesMissingOrInvalidInputAndUnknownKey() {
        // Each row holds the user id, the URL and the name of the expected message, which doubles
        // as the assertion text. A blank URL counts as empty, and a space in the host or a missing
        // scheme counts as invalid.
        String[][] cases = {
                {"", serverUrl(), "login_error_user_id_empty"},
                {"101", " ", "login_error_server_url_empty"},
                {"101", "http://exa mple", "login_error_server_url_invalid"},
                {"101", "server.example", "login_error_server_url_invalid"},
        };
        int[] messages = {R.string.login_error_user_id_empty, R.string.login_error_server_url_empty,
                R.string.login_error_server_url_invalid, R.string.login_error_server_url_invalid};
        for (int i = 0; i < cases.length; i++) {
            LoginActivity login = connect(cases[i][0], cases[i][1]);
            // Validation fails before any request is sent, so the toast is already the latest one
            // and the form stays open.
            assertEquals(cases[i][2], login.getString(messages[i]), ShadowToast.getTextOfLatestToast());
            assertFalse(login.isFinishing());
        }

        // The server does not know this install's key: 400, the invalid-key toast, and no logout.
        server.setUserKey("102", "0000000000");
        LoginActivity login = connect("102", serverUrl());
        // The refusal comes back asynchronously, so the test waits for the exact invalid-key text.
        waitUntil(() -> login.getString(R.string.login_error_invalid_user_key).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // No activity is started, so there is no hand-over to the main screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        // The refused account is not kept: the next start shows Connect again, with the same key.
        LoginActivity again = launch(LoginActivity.class).get();
        assertFalse(again.isFinishing());
        // A relaunched form reuses the stored key rather than generating a new one.
        assertEquals(key(login), key(again));
    }

    @Test
    public void aRequestThatCannotBeEncryptedIsNotSentAsPlainJson() {
        LoginActivity login = launch(LoginActivity.class).get();
        UserAccount account = UserAccountHelper.getUserAccount(login);
        // With the stored key nulled, encryption fails: GetEncryptedRequestData returns null and
        // shows the encrypt error toast.
        account.userKey = null;
        UserAccountHelper.saveUserAccount(login, account);
        UserIdRequest request = new UserIdRequest();
        request.UserId = "101";
        assertNull(login.GetEncryptedRequestData(request));
        assertEquals(login.getString(R.string.common_encrypt_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badRequestLaterLogsOutToConnectPrefilled() {
        signIn("103");
        // The app signs in locally, but the server now holds a different key for 103, so the first
        // call of the start gets a 400 and the main activity finishes by itself.
        server.setUserKey("103", "0000000000");
        WelvevioMainActivity main = launch(WelvevioMainActivity.class).get();
        waitUntil(main::isFinishing);

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // The form comes back with the id and the URL as typed, without the API path, and a
        // ten-character key.
        assertEquals("103", ((EditText) login.findViewById(R.id.user_id)).getText().toString());
        assertEquals(serverUrl(), ((EditText) login.findViewById(R.id.server_url)).getText().toString());
        assertEquals(10, key(login).length());
    }

    @Test
    public void refusedRequestShowsTheServersMessage() {
        signIn("101");
        WelvevioMainActivity main = launch(WelvevioMainActivity.class).get();
        AddClockingRequestData clocking = new AddClockingRequestData();
        clocking.DateTime = "2026/01/05 08:00";
        // An event id that the server reports as unknown.
        clocking.EventId = "999";
        AddClockingRequest request = new AddClockingRequest();
        request.Clockings = new AddClockingRequestData[]{clocking};
        // An array, so the anonymous callback can set the flag while the local variable stays
        // final.
        boolean[] failed = {false};
        ApiRequestCallback<SuccessResponse> callback = new ApiRequestCallback<SuccessResponse>(main, SuccessResponse.class) {
            @Override
            public void activityCallback(SuccessResponse json) {
            }

            @Override
            public void activityErrorCallback(int result) {
                // Only SERVER_ERROR sets the flag. Any other result leaves it false, and the wait
                // below times out.
                failed[0] = result == SERVER_ERROR;
            }
        };
        // Sends the encrypted request with the device language through the activity's Retrofit,
        // then routes the answer into the callback.
        main.JustRetrofit().create(ApiUrlInterfaces.AddClocking.class)
                .Post("101", Locale.getDefault().getLanguage(), main.GetEncryptedRequestData(request))
                .enqueue(ApiUrlInterfaces.GetCallback(callback));
        waitUntil(() -> failed[0]);
        // The server's text is toasted as it came, and unlike a 400 this does not log the user
        // out.
        assertEquals("Unknown event 999", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void settingsShowUserIdAndServerUrl() {
        signIn("100");
        SettingsActivity settings = launch(SettingsActivity.class).get();
        // The summaries show the stored id and the full URL, including the appended API path.
        assertEquals("100", ((EditTextPreference) settings.findPreference("USER_ID")).getSummary());
        assertEquals(serverUrl() + "/spicatime", ((EditTextPreference) settings.findPreference("SERVER_URL")).getSummary());
    }
}
