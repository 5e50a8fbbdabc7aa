/*
 * Drives LogOnActivity and LocationsListingActivity under Robolectric against a fresh
 * LibraryServer in each test. The tests cover location lookup, log on, the worker permissions
 * saved in settings, and the prompt for an untrusted HTTPS certificate. openLogOn points the
 * settings at a library and worker, builds the log-on activity and types the password. Tests that
 * change settings after that cycle the activity through pause and resume and type the password
 * again before acting. nextStarted waits until the activity launches something and checks that it
 * is the expected screen.
 */
package com.obbedor.atriuummobileinterface;

import static com.obbedor.atriuummobileinterface.StandInServer.click;
import static com.obbedor.atriuummobileinterface.StandInServer.nextAlert;
import static com.obbedor.atriuummobileinterface.StandInServer.point;
import static com.obbedor.atriuummobileinterface.StandInServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedor.userdefinednameshandlermodule.UserDefinedNamesDataStore;
import com.obbedor.userdefinednameshandlermodule.UserDefinedNamesHandler;

import libraryserver.LibraryServer;
import obbedor.settingshelpermodule.SettingsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Location lookup, log on and an untrusted HTTPS certificate, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LogOnJobsTest {

    private LibraryServer server;
    private SettingsHelper settings;
    private ActivityController<LogOnActivity> controller;
    private LogOnActivity activity;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * A second call in the same test replaces settings, controller and activity, so any later step
     * works on the new activity.
     */
    private void openLogOn(String library, String username, String password) {
        settings = point(server, library, username, password);
        controller = Robolectric.buildActivity(LogOnActivity.class).setup();
        activity = controller.get();
        ((EditText) activity.findViewById(R.id.password)).setText(password);
    }

    private Intent nextStarted(Class<? extends Activity> type) throws InterruptedException {
        Intent[] started = new Intent[1];
        // A local captured by a lambda must be effectively final, so the polled intent is stored
        // in a one-element array. The assertion then fails if a different activity was started.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    @Test
    public void severalLocationsAreListedAndPickingOneLogsOn() throws Exception {
        openLogOn("main", "desk", "secret");
        activity.findViewById(R.id.lookup_location_button).performClick();
        Intent listing = nextStarted(LocationsListingActivity.class);

        // The listing is built from the captured intent, so it shows the locations that the log-on
        // screen found.
        LocationsListingActivity locations = Robolectric.buildActivity(LocationsListingActivity.class, listing).setup().get();
        ListView list = (ListView) locations.findViewById(R.id.locations_list_view);
        assertEquals(3, list.getAdapter().getCount());
        // Picking row 1 saves that location's name and id in settings and finishes the listing.
        list.performItemClick(null, 1, 1);
        assertTrue(locations.isFinishing());
        assertEquals("East Branch", settings.getSetting("location_name"));
        assertEquals("EAST", settings.getSetting("worker_location_id"));

        controller.pause();
        // A cancelled result delivered while paused still leads on to TabBarActivity once log on
        // resumes.
        shadowOf(activity).receiveResult(listing, Activity.RESULT_CANCELED, null);
        controller.resume();
        nextStarted(TabBarActivity.class);
    }

    @Test
    public void oneLocationIsChosenAtOnce() throws Exception {
        openLogOn("branch", "desk", "secret");
        activity.findViewById(R.id.lookup_location_button).performClick();
        // A library with a single location skips the listing. The location is saved, shown on
        // screen, and log on is enabled at once.
        waitFor(() -> settings.getSetting("location_name").equals("Only Branch"));
        assertEquals("Only Branch", ((TextView) activity.findViewById(R.id.location)).getText().toString());
        assertTrue(activity.findViewById(R.id.log_on_button).isEnabled());
    }

    @Test
    public void noLocationAndAWrongPasswordGiveAlerts() throws Exception {
        openLogOn("empty", "desk", "secret");
        activity.findViewById(R.id.lookup_location_button).performClick();
        assertEquals("No Locations Found", shadowOf(nextAlert()).getMessage().toString());

        // This second openLogOn builds a new activity that uses a wrong password.
        openLogOn("main", "desk", "wrong");
        activity.findViewById(R.id.lookup_location_button).performClick();
        assertEquals("Invalid user name or password", shadowOf(nextAlert()).getMessage().toString());
        assertTrue(activity.findViewById(R.id.lookup_location_button).isEnabled());

        // nothing answers on the port
        settings.setSetting("port", "1");
        // The url setting is rebuilt from the new port before the lookup is pressed.
        settings.assembleURL();
        activity.findViewById(R.id.lookup_location_button).performClick();
        AlertDialog unreachable = nextAlert();
        assertEquals(activity.getString(R.string.alert_header_connection_error), shadowOf(unreachable).getTitle().toString());
        assertEquals(activity.getString(R.string.generic_error_no_server_found), shadowOf(unreachable).getMessage().toString());
    }

    @Test
    public void logOnStoresTheWorkerAndOpensTheTabs() throws Exception {
        openLogOn("main", "desk", "secret");
        settings.setLocationAsDefault("Main Library", "MAIN", "MAIN");
        controller.pause().resume();
        ((EditText) activity.findViewById(R.id.password)).setText("secret");
        activity.findViewById(R.id.log_on_button).performClick();
        nextStarted(TabBarActivity.class);

        // Log on saves the worker id, the permissions, the server version and a circulation flag,
        // and fetches the user-defined names into their own store.
        assertEquals("11", settings.getSetting("worker_id"));
        assertTrue(settings.getBoolSetting("can_check_out"));
        assertTrue(settings.getBoolSetting("can_override"));
        assertEquals("10.6.0", settings.getSetting("version"));
        assertFalse(settings.getBoolSetting("ENTITY_RESPONSIBLE_FOR_REQUIRED_IN_CIRC"));
        assertEquals("Homeroom", new UserDefinedNamesDataStore(RuntimeEnvironment.getApplication()).getUserDefValue("User Def 1"));

        // a names reply that is no document still ends the lookup
        boolean[] ended = {false};
        // The one-element array lets the lambda record that the end callback ran.
        UserDefinedNamesHandler names = new UserDefinedNamesHandler(activity);
        names.setUserDefinedNamesHandlerInterface(() -> ended[0] = true);
        names.handle_successful_connection("");
        assertTrue(ended[0]);
    }

    @Test
    public void aWorkerWithoutOverrideGetsNoOverridePermission() throws Exception {
        openLogOn("main", "page", "books");
        settings.setLocationAsDefault("Main Library", "MAIN", "MAIN");
        controller.pause().resume();
        ((EditText) activity.findViewById(R.id.password)).setText("books");
        activity.findViewById(R.id.log_on_button).performClick();
        nextStarted(TabBarActivity.class);
        // The page worker is saved as worker 12, with check-in allowed but no override permission.
        assertEquals("12", settings.getSetting("worker_id"));
        assertTrue(settings.getBoolSetting("can_check_in"));
        assertFalse(settings.getBoolSetting("can_override"));
    }

    @Test
    public void aBadPasswordStaysWithTheServersMessage() throws Exception {
        openLogOn("main", "desk", "nope");
        settings.setLocationAsDefault("Main Library", "MAIN", "MAIN");
        controller.pause().resume();
        ((EditText) activity.findViewById(R.id.password)).setText("nope");
        activity.findViewById(R.id.log_on_button).performClick();
        AlertDialog alert = nextAlert();
        assertEquals("Invalid user name or password", shadowOf(alert).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The log-on button is enabled again after the alert, so the worker can retry.
        assertTrue(activity.findViewById(R.id.log_on_button).isEnabled());
    }

    @Test
    public void anUntrustedCertificateAsksAndYesRetriesIgnoringIt() throws Exception {
        openLogOn("main", "desk", "secret");
        // With use_ssl set and the HTTPS port in use, the lookup meets the server's certificate,
        // which is not trusted, and a confirm prompt appears.
        settings.setSetting("port", String.valueOf(server.httpsPort()));
        settings.setBoolSetting("use_ssl", true);
        controller.pause().resume();
        ((EditText) activity.findViewById(R.id.password)).setText("secret");

        activity.findViewById(R.id.lookup_location_button).performClick();
        AlertDialog confirm = nextAlert();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("security certificate is not trusted"));
        click(confirm, AlertDialog.BUTTON_NEGATIVE);
        // Answering no leaves ignore_ssl false and starts no activity.
        assertFalse(settings.getBoolSetting("ignore_ssl"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.lookup_location_button).performClick();
        click(nextAlert(), AlertDialog.BUTTON_POSITIVE);
        Intent listing = nextStarted(LocationsListingActivity.class);
        // Answering yes saves ignore_ssl, retries over https, and opens the listing with three
        // locations.
        assertTrue(settings.getBoolSetting("ignore_ssl"));
        assertTrue(settings.getSetting("url").startsWith("https://127.0.0.1:" + server.httpsPort()));
        assertEquals(3, listing.getParcelableArrayListExtra("locations_array").size());

        // yes was for that certificate alone: another server's is asked about again
        LibraryServer other = StandInServer.start();
        settings.setSetting("port", String.valueOf(other.httpsPort()));
        settings.assembleURL();
        activity.findViewById(R.id.lookup_location_button).performClick();
        assertTrue(shadowOf(nextAlert()).getMessage().toString().contains("security certificate is not trusted"));
        // other is stopped here because stopServer only stops server.
        other.stop();
    }
}
