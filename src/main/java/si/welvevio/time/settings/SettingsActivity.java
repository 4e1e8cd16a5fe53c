/*
 * Shows the preference screen built from the preferences XML resource and keeps the summaries of
 * the USER_ID and SERVER_URL entries equal to their stored string values. Both summaries are
 * filled once on every resume. After that, the change listener refreshes them, and it is
 * registered only between onResume and onPause.
 */
package si.welvevio.time.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import si.welvevio.time.R;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Both fields are cached in onCreate so that onResume can fill their summaries without looking
     * them up again.
     */
    private EditTextPreference _userIdPreference;
    private EditTextPreference _serverUrlPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialise the preference activity
        addPreferencesFromResource(R.xml.preferences);

        // Cache references to the edit text preferences
        _userIdPreference = (EditTextPreference) getPreferenceScreen().findPreference("USER_ID");
        _serverUrlPreference = (EditTextPreference) getPreferenceScreen().findPreference("SERVER_URL");
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // This runs for each changed preference key while the listener is registered, and it
        // updates the summary of the preference found under that key.
        setPreferenceSummary(sharedPreferences, findPreference(key), key);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Register the preference change listener
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // Summaries are refilled here because changes made while the activity was paused produce
        // no listener call.
        setPreferenceSummary(_userIdPreference, "USER_ID");
        setPreferenceSummary(_serverUrlPreference, "SERVER_URL");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Un-register the preference change listener
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    private void setPreferenceSummary(Preference preference, String key) {
        setPreferenceSummary(getPreferenceScreen().getSharedPreferences(), preference, key);
    }

    private void setPreferenceSummary(SharedPreferences sharedPreferences, Preference preference, String key) {
        // A key with no stored value gets an empty summary.
        preference.setSummary(sharedPreferences.getString(key, ""));
    }
}
