package si.welvevio.time;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import si.welvevio.time.account.UserAccount;
import si.welvevio.time.account.UserAccountHelper;
import si.welvevio.time.storeddata.UserStoredDataHelper;
import standin.server.StandInApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the stand-in API server in-process on a free port, an account for a seed
 * user, and waiting for Retrofit callbacks on the main looper.
 */
public abstract class AppTestSupport {

    protected static StandInApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInApiServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    protected static String serverUrl() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /**
     * Stores a complete account for the seed user, with a key the server knows, and drops the
     * stored data that the app keeps in a static, so no earlier test's or user's data is shown.
     */
    protected static UserAccount signIn(String userId) {
        UserStoredDataHelper.saveUserStoredData(RuntimeEnvironment.getApplication(), null);
        UserAccount account = new UserAccount();
        account.userId = userId;
        account.generateKey();
        account.setServerUrl(serverUrl());
        UserAccountHelper.saveUserAccount(RuntimeEnvironment.getApplication(), account);
        server.setUserKey(userId, account.userKey);
        return account;
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    protected static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> ActivityController<T> launch(Class<T> activityClass) {
        return Robolectric.buildActivity(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass)).setup();
    }

    /** Saves a picture of what the activity shows (needs @GraphicsMode(NATIVE)) and prints its path. */
    protected static void picture(Activity activity, String name) throws Exception {
        picture(activity.getWindow().getDecorView(), name);
    }

    protected static void picture(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/picture-" + name + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file);
    }
}
