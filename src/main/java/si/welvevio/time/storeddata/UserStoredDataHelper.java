/*
 * Persists a UserStoredData in the default shared preferences, one key per field, with the object
 * fields stored as Gson JSON strings. It also keeps one static copy in memory. getUserStoredData
 * reads preferences only when that copy is null and otherwise returns it unchanged.
 * saveUserStoredData replaces the copy and writes all six keys, so reads after a save return the
 * saved object without going back to preferences.
 */
package si.welvevio.time.storeddata;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import org.apache.commons.lang3.StringUtils;

import si.welvevio.time.api.common.GroupPresenceDataResponse;
import si.welvevio.time.api.work.home.EventDefinition;
import si.welvevio.time.api.work.home.GroupClockingPermissions;
import si.welvevio.time.api.work.home.UserPermissions;

public class UserStoredDataHelper {
    private static final String PREF_USER_REFERENCE_ID = "USER_REFERENCE_ID";
    private static final String PREF_USER_NAME = "USER_NAME";
    private static final String PREF_EVENT_DEFINITIONS = "EVENT_DEFINITIONS";
    private static final String PREF_USER_PERMISSIONS = "USER_PERMISSIONS";
    private static final String PREF_GROUP_CLOCKING_PERMISSIONS = "GROUP_CLOCKING_PERMISSIONS";
    private static final String PREF_GROUP_PRESENCE_DATA = "GROUP_PRESENCE_DATA";
    /**
     * This is a process-wide cache shared by every caller. Null means it has not been loaded yet,
     * or it was cleared by saving null.
     */
    private static UserStoredData _userStoredData = null;

    public static UserStoredData getUserStoredData(Context context) {

        if(_userStoredData != null) {
            return _userStoredData;
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        _userStoredData = new UserStoredData();

        Gson gson = new Gson();

        _userStoredData.userReferenceId = sharedPreferences.getString(PREF_USER_REFERENCE_ID, null);
        _userStoredData.userName = sharedPreferences.getString(PREF_USER_NAME, null);
        // When a key is absent, getString yields null, and Gson's fromJson returns null for a null
        // string, so each object field stays null.
        _userStoredData.eventDefinitions = gson.fromJson(sharedPreferences.getString(PREF_EVENT_DEFINITIONS, null), EventDefinition.class);
        _userStoredData.userPermissions = gson.fromJson(sharedPreferences.getString(PREF_USER_PERMISSIONS, null), UserPermissions.class);
        _userStoredData.groupClockingPermissions = gson.fromJson(sharedPreferences.getString(PREF_GROUP_CLOCKING_PERMISSIONS, null), GroupClockingPermissions.class);
        _userStoredData.groupPresenceData = gson.fromJson(sharedPreferences.getString(PREF_GROUP_PRESENCE_DATA, null), GroupPresenceDataResponse[].class);

        return _userStoredData;
    }

    public static void saveUserStoredData(Context context, UserStoredData data) {
        _userStoredData = data;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor edit = sharedPreferences.edit();

        Gson gson = new Gson();


        // If data is null, every key is written as null and the cache becomes null. The next
        // getUserStoredData then reloads and builds an object whose fields are all null.
        edit.putString(PREF_USER_REFERENCE_ID, data != null ? data.userReferenceId : null);
        edit.putString(PREF_USER_NAME, data != null ? data.userName : null);
        edit.putString(PREF_EVENT_DEFINITIONS, data != null ? gson.toJson(data.eventDefinitions) : null);
        edit.putString(PREF_USER_PERMISSIONS, data != null ? gson.toJson(data.userPermissions) : null);
        edit.putString(PREF_GROUP_CLOCKING_PERMISSIONS, data != null ? gson.toJson(data.groupClockingPermissions) : null);
        edit.putString(PREF_GROUP_PRESENCE_DATA, data != null ? gson.toJson(data.groupPresenceData) : null);
        // commit writes synchronously, so the values are stored when this method returns.
        edit.commit();
    }

    public static boolean isUserStoredDataPresent(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // This reads preferences directly, not the cache. Data counts as present only when the
        // stored user name is not null, empty or whitespace-only.
        return !StringUtils.isBlank(sharedPreferences.getString(PREF_USER_NAME, null));
    }
}
