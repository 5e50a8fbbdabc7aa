/*
 * Builds the settings screen for server, port, library, SSL, Bluetooth and circulation sounds,
 * either as one long list or, on xlarge screens at API level Honeycomb or later, as headers that
 * open the four nested fragments. onCreate records the stored server, port and library, and
 * onPause calls clearLocation if any of them changed. Every shown preference goes through one
 * static change listener that copies the value into its summary. For the server key, that listener
 * also strips an http or https scheme and sets the SSL option to match. Static fields share
 * preference references between the activity, its fragments and that listener.
 */
package com.obbedor.atriuummobileinterface;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import obbedor.settingshelpermodule.SettingsHelper;

import java.util.List;

public class SettingsActivity extends PreferenceActivity {
    /**
     * Second helper for static code: setSSL writes through it when no SSL preference is on screen.
     */
    private static SettingsHelper staticSettingsHelper;

    private static final String TAG = "SettingsActivity";
    private SettingsHelper settingsHelper;
    /**
     * Snapshot taken in onCreate and compared in onPause to detect a changed server, port or
     * library.
     */
    private String oldServer;
    private String oldPort;
    private String oldLibrary;


    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only these four nested fragments may be opened from a header; any other fragment name is
        // refused.
        return ServerSettingsPreferenceFragment.class.getName().equals(fragmentName)
                || UseSSLPreferenceFragment.class.getName().equals(fragmentName)
                || UseBluetoothPreferenceFragment.class.getName().equals(fragmentName)
                || CirculationSoundsPreferenceFragment.class.getName().equals(fragmentName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingsHelper = new SettingsHelper(SettingsActivity.this);
        settingsHelper.clearSetting("url");
        oldServer = settingsHelper.getSetting("server");
        oldPort = settingsHelper.getSetting("port");
        oldLibrary = settingsHelper.getSetting("library");
        // With readAgain false, each XML file's defaults are written only if defaults have not
        // been applied before, so stored choices are not overwritten.
        PreferenceManager.setDefaultValues(this, R.xml.pref_settings_server_settings, false);
        PreferenceManager.setDefaultValues(this, R.xml.pref_settings_use_bluetooth, false);
        PreferenceManager.setDefaultValues(this, R.xml.pref_settings_circulation_sounds, false);
        PreferenceManager.setDefaultValues(this, R.xml.pref_settings_use_ssl, false);
        staticSettingsHelper = new SettingsHelper(SettingsActivity.this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private static final boolean ALWAYS_SIMPLE_PREFS = false;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Must be set before the preferences are bound: binding calls the listener at once, and a
        // null name never matches a key, so scheme stripping would be skipped.
        serverPreferenceName = getString(R.string.key_server);
        setupSimplePreferencesScreen();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPause() {
        // Any one of the three values differing triggers clearLocation, for example port 80
        // changed to 8080 with server and library unchanged.
        if (!(settingsHelper.getSetting("server").equals(oldServer) &&
              settingsHelper.getSetting("port").equals(oldPort) &&
              settingsHelper.getSetting("library").equals(oldLibrary))) {
            settingsHelper.clearLocation();
        }

        super.onPause();
    }

    @SuppressWarnings("deprecation")
    private void setupSimplePreferencesScreen() {
        // On xlarge screens the headers and fragments show these settings, so the single list is
        // not built.
        if (isSimplePreferences(this)) {
            return;
        }

        addPreferencesFromResource(R.xml.pref_general);
        // A category with only a title acts as a visible section divider between the groups loaded
        // from separate XML files.
        PreferenceCategory fakeHeader = new PreferenceCategory(this);
        fakeHeader.setTitle(R.string.pref_header_server_settings);
        getPreferenceScreen().addPreference(fakeHeader);
        addPreferencesFromResource(R.xml.pref_settings_server_settings);
        bindPreferenceSummaryToValue(findPreference(getString(R.string.key_server)));
        bindPreferenceSummaryToValue(findPreference(getString(R.string.key_port)));
        bindPreferenceSummaryToValue(findPreference(getString(R.string.key_library)));
        fakeHeader = new PreferenceCategory(this);
        fakeHeader.setTitle(getString(R.string.pref_header_use_ssl));
        getPreferenceScreen().addPreference(fakeHeader);
        addPreferencesFromResource(R.xml.pref_settings_use_ssl);
        bindPreferenceSummaryToValue(findPreference(getString(R.string.key_use_ssl)));
        fakeHeader = new PreferenceCategory(this);
        fakeHeader.setTitle(getString(R.string.pref_header_use_bluetooth));
        getPreferenceScreen().addPreference(fakeHeader);
        addPreferencesFromResource(R.xml.pref_settings_use_bluetooth);
        bindPreferenceSummaryToValue(findPreference(getString(R.string.key_use_bluetooth)));
        fakeHeader = new PreferenceCategory(this);
        fakeHeader.setTitle(getString(R.string.pref_header_circulation_sounds));
        getPreferenceScreen().addPreference(fakeHeader);
        addPreferencesFromResource(R.xml.pref_settings_circulation_sounds);
        bindPreferenceSummaryToValue(findPreference(getString(R.string.key_circulation_sounds)));

        // Kept in static fields so the static listener and setSSL can update these widgets; the
        // first two refer to the same preference object.
        sslPreference = findPreference(getString(R.string.key_use_ssl));
        sslPreferenceCheckbox = (CheckBoxPreference)findPreference(getString(R.string.key_use_ssl));
        serverPreferenceEditText =  (EditTextPreference)findPreference(getString(R.string.key_server));
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onIsMultiPane() {
        // True only on xlarge screens at Honeycomb or later, because isSimplePreferences already
        // requires an xlarge screen.
        return isXLargeTablet(this) && isSimplePreferences(this);
    }

    private static boolean isXLargeTablet(Context context) {
        // Masks out the size bits of screenLayout, so xlarge, or any larger size constant, passes.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    private static boolean isSimplePreferences(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && isXLargeTablet(context);
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onBuildHeaders(List<Header> target) {
        if (isSimplePreferences(this)) {
            // Headers are loaded only in the mode where setupSimplePreferencesScreen returned
            // early, so exactly one layout is built.
            loadHeadersFromResource(R.xml.pref_headers, target);
        }
    }

    private static Preference sslPreference;
    private static CheckBoxPreference sslPreferenceCheckbox;
    private static EditTextPreference serverPreferenceEditText;
    private static String serverPreferenceName;

    /**
     * If the SSL checkbox is on screen, it is ticked and its summary shows "true" or "false".
     * Otherwise the flag is written straight to storage under "use_ssl" through
     * staticSettingsHelper.
     */
    private static void setSSL(boolean use_ssl) {
        if (sslPreference != null) {
            if (sslPreferenceCheckbox != null) {
                sslPreferenceCheckbox.setChecked(use_ssl);
            }
            sslPreference.setSummary(use_ssl ? "true" : "false");
        } else {
            staticSettingsHelper.setBoolSetting("use_ssl", use_ssl);
        }
    }

    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // Checkbox values arrive as Booleans, so their summaries read "true" or "false".
            String stringValue = value.toString();

            // A server entered with a scheme sets the SSL option and is stored without the scheme
            if(preference.getKey().equals(serverPreferenceName) &&
                    (stringValue.toLowerCase().startsWith("http"))) {
                if (stringValue.toLowerCase().startsWith("https://")) {
                    setSSL(true);
                    stringValue = stringValue.substring(8);
                } else if (stringValue.toLowerCase().startsWith("http://")) {
                    setSSL(false);
                    stringValue = stringValue.substring(7);
                }
                // The trimmed text is stored through the edit-text preference, since the raw value
                // is rejected below.
                if (serverPreferenceEditText != null) {
                    serverPreferenceEditText.setText(stringValue);
                }
                preference.setSummary(stringValue);

                // Returning false stops the preference from saving the scheme-bearing string the
                // user typed. The same rewrite runs at bind time if a stored server value starts
                // with "http".
                return false;
            }

            preference.setSummary(stringValue);
            return true;
        }
    };

    /**
     * Registers the shared listener, then calls it once with the current stored value, so the
     * summary is filled in before any edit. Checkboxes are read as booleans defaulting to false;
     * everything else is read as a string defaulting to "".
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        if (preference instanceof CheckBoxPreference) {
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference, PreferenceManager
                    .getDefaultSharedPreferences(preference.getContext())
                    .getBoolean(preference.getKey(), false));
        } else {
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference, PreferenceManager
                    .getDefaultSharedPreferences(preference.getContext())
                    .getString(preference.getKey(), ""));
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class ServerSettingsPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_settings_server_settings);
            bindPreferenceSummaryToValue(findPreference(getString(R.string.key_server)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.key_port)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.key_library)));
            serverPreferenceEditText =  (EditTextPreference)findPreference(getString(R.string.key_server));
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class UseSSLPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_settings_use_ssl);

            bindPreferenceSummaryToValue(findPreference(getString(R.string.key_use_ssl)));
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class UseBluetoothPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_settings_use_bluetooth);

            bindPreferenceSummaryToValue(findPreference(getString(R.string.key_use_bluetooth)));
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class CirculationSoundsPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_settings_circulation_sounds);

            bindPreferenceSummaryToValue(findPreference(getString(R.string.key_circulation_sounds)));
        }
    }
}
