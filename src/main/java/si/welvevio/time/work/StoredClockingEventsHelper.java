/*
 * Keeps pending single-user clocking requests as one JSON array in the default SharedPreferences
 * under the key CLOCKING_REQUESTS. Reading returns an empty array when nothing is stored, stashing
 * overwrites the whole list, and removing deletes the key.
 */
package si.welvevio.time.work;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import si.welvevio.time.api.clocking.AddClockingRequestData;

public class StoredClockingEventsHelper {

    public static AddClockingRequestData[] getClockingRequests(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();

        // A missing key yields a null string, for which Gson returns null, so that case becomes an
        // empty array.
        AddClockingRequestData[] clockingRequests = gson.fromJson(sharedPref.getString("CLOCKING_REQUESTS", null), AddClockingRequestData[].class);

        if (clockingRequests == null) {
            return new AddClockingRequestData[0];
        }

        return clockingRequests;
    }

    /**
     * Replaces the whole stored list, so callers pass every pending request, not only new ones.
     * IsOnline is set to false on the caller's own objects before they are written.
     */
    public static void stashClockingRequests(Context context, AddClockingRequestData[] clockingRequests) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();

        for (AddClockingRequestData clocking: clockingRequests) {
            clocking.IsOnline = false;
        }

        sharedPrefEditor.putString("CLOCKING_REQUESTS", new Gson().toJson(clockingRequests));
        // apply commits to the in-memory preferences at once and writes to disk in the background,
        // so a following get sees the new list.
        sharedPrefEditor.apply();
    }

    public static void removeAllClockingRequests(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();

        sharedPrefEditor.remove("CLOCKING_REQUESTS");
        sharedPrefEditor.apply();
    }
}
