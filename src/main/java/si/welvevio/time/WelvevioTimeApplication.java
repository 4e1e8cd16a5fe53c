package si.welvevio.time;

import android.app.Application;
import android.content.Context;

/**
 * The application. It keeps its own context so helpers without an activity can reach resources
 * and system services.
 */
public class WelvevioTimeApplication extends Application {

    private static Context _appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        _appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return _appContext;
    }
}
