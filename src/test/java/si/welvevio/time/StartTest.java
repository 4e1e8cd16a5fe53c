/*
 * Checks the first launch with no stored account. The launcher finishes at once and starts
 * LoginActivity, which generates a ten-character key, shows it and saves it in the account.
 */
package si.welvevio.time;

import android.content.Intent;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import si.welvevio.time.account.LoginActivity;
import si.welvevio.time.account.UserAccountHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void launcherWithoutAccountHandsOverToConnectWithGeneratedKey() {
        // setup runs the whole start-up lifecycle, so the hand-over has already happened when get
        // returns.
        WelvevioMainActivity main = launch(WelvevioMainActivity.class).get();

        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = org.robolectric.Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        String key = ((TextView) login.findViewById(R.id.user_key)).getText().toString();
        assertEquals(10, key.length());
        // The shown key must equal the stored one, since the stored account is what later requests
        // read.
        assertEquals(key, UserAccountHelper.getUserAccount(RuntimeEnvironment.getApplication()).userKey);
    }
}
