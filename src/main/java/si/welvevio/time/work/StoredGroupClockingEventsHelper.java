/*
 * Keeps pending group clocking requests as one JSON array in the default SharedPreferences under
 * GROUP_CLOCKING_REQUESTS. This key is separate from the single-user one, so the two lists never
 * overwrite each other. Reading returns an empty array when nothing is stored, stashing overwrites
 * the whole list, and removing deletes only this key.
 */
package si.welvevio.time.work;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import si.welvevio.time.api.clocking.AddGroupClockingRequestData;

public class StoredGroupClockingEventsHelper {

    public static AddGroupClockingRequestData[] getGroupClockingRequests(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();

        // For an absent key, getString returns null and Gson returns null, which becomes an empty
        // array below.
        AddGroupClockingRequestData[] clockingRequests = gson.fromJson(sharedPref.getString("GROUP_CLOCKING_REQUESTS", null), AddGroupClockingRequestData[].class);

        if (clockingRequests == null) {
            return new AddGroupClockingRequestData[0];
        }

        return clockingRequests;
    }

    /**
     * Overwrites everything stored under the key, and each request passed in is marked IsOnline
     * false in place.
     */
    public static void stashGroupClockingRequests(Context context, AddGroupClockingRequestData[] clockingRequests) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();

        for (AddGroupClockingRequestData clocking: clockingRequests) {
            clocking.IsOnline = false;
        }

        sharedPrefEditor.putString("GROUP_CLOCKING_REQUESTS", new Gson().toJson(clockingRequests));
        // apply updates the in-memory preferences immediately and persists asynchronously.
        sharedPrefEditor.apply();
    }

    public static void removeAllGroupClockingRequests(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();

        sharedPrefEditor.remove("GROUP_CLOCKING_REQUESTS");
        sharedPrefEditor.apply();
    }
}
