/*
 * Static helpers the circulation tests share: starting an in-process LibraryServer, saving the
 * settings a logged-on worker would have, and driving the tab screen. top reads the tag on the
 * current tab's stack and finds that fragment; submit types into a field and fires Done; waitFor
 * keeps idling the main looper and polling a condition for up to 15 seconds, since server replies
 * arrive from background threads. The other waiters and nextAlert are built on waitFor, and
 * nextAlert resets the shadow's latest dialog so each call waits for a new one.
 */
package com.obbedor.atriuummobileinterface;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import libraryserver.LibraryServer;
import obbedor.settingshelpermodule.SettingsHelper;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Test helpers: the stand-in library server in-process, and the phone's saved settings pointing at it. */
final class StandInServer {

    /**
     * Only static helpers; no instances.
     */
    private StandInServer() {
    }

    static LibraryServer start() throws Exception {
        LibraryServer server = new LibraryServer(LibraryServer.DEFAULT_DATA);
        // The port the server actually listens on is read back with port() when the settings are
        // saved.
        server.start(0, 0);
        return server;
    }

    /** Saves the settings a worker types on the settings and log-on screens. */
    static SettingsHelper point(LibraryServer server, String library, String username, String password) {
        SettingsHelper settings = new SettingsHelper(RuntimeEnvironment.getApplication());
        settings.setSetting("server", "127.0.0.1");
        settings.setSetting("port", String.valueOf(server.port()));
        settings.setSetting("library", library);
        settings.setSetting("username", username);
        settings.setSetting("password", password);
        // assembleURL builds the url setting from the values saved above, so it has to come after
        // them.
        settings.assembleURL();
        return settings;
    }

    /** The settings the log-on job leaves for a worker at the main library's Main Library location. */
    static SettingsHelper loggedOn(LibraryServer server, String username, String password, String workerId) {
        SettingsHelper settings = point(server, "main", username, password);
        // Location name, then two codes, both MAIN.
        settings.setLocationAsDefault("Main Library", "MAIN", "MAIN");
        settings.setSetting("worker_id", workerId);
        // All three permissions are granted so every circulation screen and override path is
        // reachable.
        for (String permission : new String[] {"can_check_in", "can_check_out", "can_override"}) {
            settings.setBoolSetting(permission, true);
        }
        return settings;
    }

    static Fragment top(TabBarActivity activity) {
        // Idling first commits pending fragment transactions, so the tag on top of the stack
        // matches a fragment the manager already holds.
        shadowOf(Looper.getMainLooper()).idle();
        String tag = (String) activity.getCurrentStack().peek();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Types into a field and presses Done. */
    static void submit(TabBarActivity activity, int fieldId, String text) {
        // Idled first so the field's screen has been added before the field is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        EditText field = (EditText) activity.findViewById(fieldId);
        field.setText(text);
        // Fires the field's editor action as if the keyboard's Done key were pressed, which is
        // what submits the text.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Runs the main looper until the condition holds; requests run on background threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked right after each idle, so a condition already true returns
        // without sleeping; past 15 seconds the assertion fails the test.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    static <T> T waitForTop(TabBarActivity activity, Class<T> type) throws InterruptedException {
        // top is called again after the wait; it returns the same fragment since the condition
        // just held.
        waitFor(() -> type.isInstance(top(activity)));
        return type.cast(top(activity));
    }

    static String text(TabBarActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void waitForText(TabBarActivity activity, int id, String expected) throws InterruptedException {
        // The view may not exist yet while its fragment is still being added, so null is checked
        // before reading text.
        waitFor(() -> activity.findViewById(id) != null && text(activity, id).equals(expected));
    }

    /** The next alert or confirm dialog that shows. */
    static AlertDialog nextAlert() throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Clearing the latest dialog makes the next call wait for a newer one instead of returning
        // this one again.
        ShadowAlertDialog.reset();
        return alert;
    }

    static void click(AlertDialog dialog, int button) throws InterruptedException {
        dialog.getButton(button).performClick();
        // Returns only once the dialog has been dismissed by the click.
        waitFor(() -> !dialog.isShowing());
    }
}
