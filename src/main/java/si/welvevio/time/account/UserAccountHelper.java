/*
 * Maps a UserAccount to and from three default SharedPreferences keys; any missing key reads back
 * as null.
 */
package si.welvevio.time.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UserAccountHelper {

    public static UserAccount getUserAccount(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        UserAccount user = new UserAccount();
        user.userId = prefs.getString("USER_ID", null);
        user.userKey = prefs.getString("USER_KEY", null);
        user.setServerUrl(prefs.getString("SERVER_URL", null));

        return user;
    }

    public static void saveUserAccount(Context context, UserAccount user) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("USER_ID", user != null ? user.userId : null);
        editor.putString("USER_KEY", user != null ? user.userKey : null);
        // Stores the normalized URL from getServerUrl; a null user writes null to all three keys,
        // and commit writes synchronously.
        editor.putString("SERVER_URL", user != null ? user.getServerUrl() : null);
        editor.commit();
    }
}
