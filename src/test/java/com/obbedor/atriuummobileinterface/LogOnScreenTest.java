/*
 * Drives the settings screen, the log-on screen and its privacy-policy link under Robolectric,
 * checking what each leaves in the stored settings. Each test builds its own SettingsHelper over
 * the test application, and the activities it starts read and write those same stored values, so a
 * test can seed settings before building an activity and assert on them afterwards. Robolectric
 * gives each test a fresh application, so values saved in one test do not carry into the next.
 */
package com.obbedor.atriuummobileinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.EditTextPreference;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import obbedor.settingshelpermodule.SettingsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Settings, the log-on screen and the privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class LogOnScreenTest {

    /**
     * Shared with the activities under test through the application context; each test gets a new
     * one from setUp.
     */
    private SettingsHelper settings;

    @Before
    public void setUp() {
        settings = new SettingsHelper(RuntimeEnvironment.getApplication());
    }

    @Test
    public void settingsStripTheSchemeAndTurnOnSSLAndALibraryChangeClearsTheLocation() {
        // A library and a default location are seeded first so the later library change has a
        // location name to clear.
        settings.setSetting("library", "main");
        // The first argument is the location name read back as location_name below; the two codes
        // are stored with it.
        settings.setLocationAsDefault("Branch", "BR", "BR");
        // setup() takes the activity through create, start and resume, so the preferences and
        // their change listeners exist before they are looked up.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();

        EditTextPreference server = (EditTextPreference) activity.findPreference("server");
        // The typed value carries a scheme; the stored server must come back as the bare host, and
        // the https scheme must switch use_ssl on.
        type(server, "https://library.example.org");
        assertEquals("library.example.org", settings.getSetting("server"));
        assertTrue(settings.getBoolSetting("use_ssl"));

        EditTextPreference library = (EditTextPreference) activity.findPreference("library");
        // Changing the library does not clear the location at once: location_name is still Branch
        // until the activity is paused, which is when the clear is stored.
        type(library, "branch");
        assertEquals("Branch", settings.getSetting("location_name"));
        controller.pause();
        assertEquals("", settings.getSetting("location_name"));
        // a stored plain http server switched to SSL
        settings.setSetting("server", "http://library.example.org");
        // Worked case: the stored server http plus host and the library branch give a url with the
        // scheme replaced by https, port 443 added and the path libs/branch/.
        settings.changeToUseSSL();
        assertEquals("https://library.example.org:443/libs/branch/", settings.getSetting("url"));
    }

    /** What the preference's dialog does with a typed value. */
    private static void type(EditTextPreference preference, String value) {
        // setText runs only when the change listener accepts the value, as the preference's dialog
        // does, so the listener's return value decides whether the raw typed text is also
        // persisted.
        if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
            preference.setText(value);
        }
    }

    @Test
    public void withoutSettingsTheScreenNamesServerAndLibrary() {
        // No server or library is stored here, so the screen must show the missing-settings layout
        // instead of the log-on fields.
        LogOnActivity activity = Robolectric.setupActivity(LogOnActivity.class);

        assertEquals(View.GONE, activity.findViewById(R.id.log_on_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_settings_layout).getVisibility());
        // The missing setting names are listed one per line, Server before Library.
        assertEquals("Server\nLibrary", ((TextView) activity.findViewById(R.id.missing_settings)).getText().toString());
    }

    @Test
    public void lookupLocationEnablesOnceUserAndPasswordAreTyped() {
        // Server and library are the minimum stored settings that make the log-on layout visible.
        settings.setSetting("server", "127.0.0.1");
        settings.setSetting("library", "main");
        LogOnActivity activity = Robolectric.setupActivity(LogOnActivity.class);
        Button lookup = (Button) activity.findViewById(R.id.lookup_location_button);
        Button logOn = (Button) activity.findViewById(R.id.log_on_button);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.log_on_layout).getVisibility());
        // Lookup stays disabled until both fields hold text: a username alone is not enough.
        assertFalse(lookup.isEnabled());
        ((EditText) activity.findViewById(R.id.username)).setText("desk");
        assertFalse(lookup.isEnabled());
        ((EditText) activity.findViewById(R.id.password)).setText("secret");
        assertTrue(lookup.isEnabled());
        // Log On also needs a location
        assertFalse(logOn.isEnabled());
        // The typed password is written to the settings as soon as it is entered, without pressing
        // any button.
        assertEquals("secret", settings.getSetting("password"));
    }

    @Test
    public void privacyPolicyOpensTheAddress() {
        settings.setSetting("server", "127.0.0.1");
        settings.setSetting("library", "main");
        LogOnActivity activity = Robolectric.setupActivity(LogOnActivity.class);

        // Called directly as the click handler, with a null view.
        activity.show_privacy_policy(null);

        // The started intent's data string is compared against the privacy-policy address.
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("https://vendor.example/privacy/", started.getDataString());
    }
}
