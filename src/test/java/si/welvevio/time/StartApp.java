package si.welvevio.time;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import si.welvevio.time.account.LoginActivity;
import si.welvevio.time.helpers.DateTimeHelper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here (README: `mvn test -Dtest=StartApp`): starts
 * the stand-in API server and the launcher WelvevioMainActivity, follows the hand-over to
 * LoginActivity, and saves a picture of each screen shown. Settings (-D…):
 * start.user: a seed user id typed on Connect, whose key is given to the server before Connect;
 * start.clockings: clockings put on the server first, "USERID [-DAYS] HH:mm EVENTID,…" (today, or
 * that many days back);
 * start.taps: view ids tapped one after another on the main screen or its open dialog,
 * "tab_summary,…".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends MainScreenTestSupport {

    @Test
    public void start() throws Exception {
        String user = System.getProperty("start.user", "");
        for (String clocking : System.getProperty("start.clockings", "").split(",")) {
            String[] parts = clocking.trim().split(" ");
            if (parts.length >= 3) {
                LocalDate day = LocalDate.now().plusDays(parts.length == 4 ? Integer.parseInt(parts[1]) : 0);
                server.addClocking(parts[0], DateTimeHelper.toDateString(day) + " " + parts[parts.length - 2], parts[parts.length - 1]);
            }
        }

        controller = launch(WelvevioMainActivity.class);
        Intent next = shadowOf(main()).getNextStartedActivity();
        if (next != null) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
            picture(login, "connect");
            if (user.isEmpty())
                return;
            String key = ((TextView) login.findViewById(R.id.user_key)).getText().toString();
            server.setUserKey(user, key);
            ((EditText) login.findViewById(R.id.user_id)).setText(user);
            ((EditText) login.findViewById(R.id.server_url)).setText(serverUrl());
            login.findViewById(R.id.button_connect).performClick();
            waitUntil(login::isFinishing);
            controller = Robolectric.buildActivity(WelvevioMainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        }
        // The day view has loaded once the user's name from the server shows.
        waitUntil(() -> ((TextView) main().findViewById(R.id.user_name)).length() > 0);
        picture(main(), "main");

        int step = 0;
        for (String tap : System.getProperty("start.taps", "").split(",")) {
            if (tap.isBlank())
                continue;
            int id = main().getResources().getIdentifier(tap.trim(), "id", main().getPackageName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
            (view != null ? view : main().findViewById(id)).performClick();
            hostTurns();
            shadowOf(Looper.getMainLooper()).idle();
            waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
            dialog = ShadowDialog.getLatestDialog();
            picture(dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : main().getWindow().getDecorView(), ++step + "-" + tap.trim());
        }
    }
}
