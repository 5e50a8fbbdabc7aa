/*
 * Runs session-wide jobs of the tab screen under Robolectric against a LibraryServer running in
 * the same process: the log-off button, the inactivity timeout (also while paused), camera and
 * Honeywell scans, circulation sounds and the entity-responsible-for selector. Before each test
 * the server is started and settings are saved as a logged-on worker; after it the server stops
 * and the decode barcode property is cleared. Server requests finish on background threads, so the
 * tests poll with the waitFor helpers, which keep idling the main looper until the screen or the
 * server shows the expected result.
 */
package com.obbedor.atriuummobileinterface;

import static com.obbedor.atriuummobileinterface.StandInServer.loggedOn;
import static com.obbedor.atriuummobileinterface.StandInServer.submit;
import static com.obbedor.atriuummobileinterface.StandInServer.top;
import static com.obbedor.atriuummobileinterface.StandInServer.waitFor;
import static com.obbedor.atriuummobileinterface.StandInServer.waitForText;
import static com.obbedor.atriuummobileinterface.StandInServer.waitForTop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.honeywell.decodemanager.DecodeManager;
import com.obbedor.honeywellscannerfragmentmodule.HoneywellScannerFragment;

import libraryserver.LibraryServer;
import obbedor.settingshelpermodule.SettingsHelper;

import java.time.Duration;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Log off and the inactivity timeout, camera scan, Honeywell scan, sounds, entity responsible for. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

    private LibraryServer server;
    private SettingsHelper settings;
    /**
     * Kept so tests can drive the tab screen's lifecycle (pause, resume, destroy) after openTabs.
     */
    private ActivityController<TabBarActivity> controller;
    private TabBarActivity activity;

    @Before
    public void logOn() throws Exception {
        // A new server per test, so transaction and log-off counts start from zero.
        server = StandInServer.start();
        // Saves the server address, credentials, worker 11, the Main Library location and all
        // circulation permissions before any activity is built.
        settings = loggedOn(server, "desk", "secret", "11");
    }

    @After
    public void stopServer() {
        server.stop();
        // DecodeManager reads this property on every decode; clearing it keeps a barcode set by
        // the Honeywell test from making later decodes succeed.
        System.clearProperty(DecodeManager.BARCODE_PROPERTY);
    }

    private void openTabs() {
        // setup() runs create, start and resume, so the tabs read the logged-on settings saved in
        // logOn.
        controller = Robolectric.buildActivity(TabBarActivity.class).setup();
        activity = controller.get();
    }

    /** The log-on screen that the tab screen started, after the log off reached the server. */
    private LogOnActivity loggedOff() throws InterruptedException {
        // The tab screen must have started the log-on screen and be finishing itself.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LogOnActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Waits until the server has recorded exactly one log-off for the main library, since the
        // request completes on a background thread.
        waitFor(() -> server.logOffs("main") == 1);
        // The log-on screen is built from the intent the tab screen sent, so whatever that intent
        // carries (such as the timeout message) reaches it.
        return Robolectric.buildActivity(LogOnActivity.class, next).setup().get();
    }

    @Test
    public void theLogOffButtonLogsOffOnTheServerAndClearsThePassword() throws Exception {
        openTabs();
        // Tab index 3 is the Log Off tab.
        activity.actionBar.selectTab(activity.actionBar.getTabAt(3));
        waitForTop(activity, LogOffFragment.class);
        activity.findViewById(R.id.log_off_button).performClick();

        LogOnActivity logOn = loggedOff();
        assertEquals("", settings.getSetting("password"));
        assertEquals("", ((EditText) logOn.findViewById(R.id.password)).getText().toString());
        // A deliberate log-off shows no toast, unlike the timeout in the next two tests.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anHourWithoutUseLogsOffAndTheLogOnScreenSaysTheSessionTimedOut() throws Exception {
        openTabs();
        // Fifty-nine idle minutes are not enough to log off; two more make 61, past the hour, and
        // the log-off starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(59));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));

        loggedOff();
        assertEquals(activity.getString(R.string.toast_session_timeout), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTimeoutWhilePausedLogsOffOnResume() throws Exception {
        openTabs();
        // While paused, 61 minutes pass with nothing started; the expired session is only acted on
        // when the screen resumes.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        assertNull(shadowOf(activity).getNextStartedActivity());
        controller.resume();

        loggedOff();
        assertEquals(activity.getString(R.string.toast_session_timeout), ShadowToast.getTextOfLatestToast());
    }

    /** Chooses Scan Barcode, and the capture screen hands back the barcode while the tabs are paused. */
    private void scan(HoneywellScannerFragment fragment, String barcode) {
        // The fragment matches the chosen menu item by its title, so only the title is set.
        RoboMenuItem scan = new RoboMenuItem();
        scan.setTitle(activity.getString(R.string.label_scan_barcode));
        fragment.onOptionsItemSelected(scan);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", capture.getComponent().getClassName());
        // The result is delivered between pause and resume, the order in which Android returns an
        // activity result to a paused caller.
        controller.pause();
        // The barcode travels in the SCAN_RESULT extra of an OK result.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", barcode));
        controller.resume();
    }

    @Test
    public void aCameraScanFillsTheFieldAndSubmitsIt() throws Exception {
        openTabs();
        // The patron scan opens Check Out; the item scan on the Check In tab then succeeds, and
        // the server's holding for B300 is no longer out to anyone.
        PatronLookupFragment lookup = waitForTop(activity, PatronLookupFragment.class);
        scan(lookup, "P100");
        waitForTop(activity, CheckOutFragment.class);

        activity.actionBar.selectTab(activity.actionBar.getTabAt(1));
        CheckInFragment checkIn = waitForTop(activity, CheckInFragment.class);
        scan(checkIn, "B300");
        waitForText(activity, R.id.successful_count_button, "Successful (1)");
        assertEquals("", server.holding("main", "B300").get("outTo"));
    }

    @Test
    public void theHoneywellScanKeySubmitsWhatTheDeviceDecodes() throws Exception {
        // With this manufacturer and model the app treats the device as Honeywell, which the
        // getIsHoneywell assertion confirms.
        ShadowBuild.setManufacturer("Honeywell");
        ShadowBuild.setModel("Dolphin 75e");
        // Decode threads already running before this test are recorded so only those the screens
        // start are checked at the end.
        Set<Thread> earlier = decodeThreads();
        openTabs();
        submit(activity, R.id.edit_patron_lookup_barcode, "P100");
        CheckOutFragment checkOut = waitForTop(activity, CheckOutFragment.class);
        assertTrue(checkOut.getIsHoneywell());

        // The scanner key is given as scan code 148 with an unknown key code, so it is recognised
        // by scan code.
        KeyEvent down = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN, 0, 0, 0, 148);
        KeyEvent up = new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_UNKNOWN, 0, 0, 0, 148);
        // DecodeManager.doDecode reads this property and posts it as a successful decode; with it
        // cleared or empty it posts a failed decode.
        System.setProperty(DecodeManager.BARCODE_PROPERTY, "B100");
        // A true return means the activity consumed the scan key.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_UNKNOWN, down));
        activity.onKeyUp(KeyEvent.KEYCODE_UNKNOWN, up);
        waitForText(activity, R.id.successful_count_button, "Successful (1)");
        assertEquals("P100", server.holding("main", "B100").get("outTo"));

        // nothing in front of the scanner: the decode fails and nothing is submitted
        System.clearProperty(DecodeManager.BARCODE_PROPERTY);
        activity.onKeyDown(KeyEvent.KEYCODE_UNKNOWN, down);
        activity.onKeyUp(KeyEvent.KEYCODE_UNKNOWN, up);
        // The failed decode is posted from a decode thread, so the test sleeps before idling the
        // looper; afterwards the server still has one transaction and the check-out field is
        // enabled again.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.transactions("main").size());
        assertTrue(activity.findViewById(R.id.edit_check_out).isEnabled());

        // the screens' decode threads end with them
        Set<Thread> started = decodeThreads();
        started.removeAll(earlier);
        assertFalse(started.isEmpty());
        // Destroying the screens must end their decode threads; each gets up to five seconds to
        // stop.
        controller.pause().stop().destroy();
        for (Thread thread : started) {
            thread.join(5000);
            assertFalse(thread.isAlive());
        }
    }

    /**
     * Threads are matched by class simple name only, whatever package the class is in.
     */
    private static Set<Thread> decodeThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getClass().getSimpleName().equals("DoDecodeThread")).collect(Collectors.toSet());
    }

    private int playing() {
        // Returns 0 while no player exists, otherwise the raw resource id the shared player was
        // last given.
        return TabBarActivity.mediaPlayer == null ? 0 : shadowOf(TabBarActivity.mediaPlayer).getSourceResId();
    }

    @Test
    public void withSoundsOnCirculationPlaysItsSounds() throws Exception {
        settings.setBoolSetting("circulation_sounds", true);
        // Every source gets a 100 ms duration and no preparation delay, so the shadow player can
        // prepare and play it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        openTabs();
        submit(activity, R.id.edit_patron_lookup_barcode, "P100");
        waitForTop(activity, CheckOutFragment.class);
        submit(activity, R.id.edit_check_out, "B100");
        waitFor(() -> playing() == R.raw.checkout);
        // The server rejects B999, so the failure sound must play after the checkout sound.
        submit(activity, R.id.edit_check_out, "B999");
        waitFor(() -> playing() == R.raw.failure);

        activity.actionBar.selectTab(activity.actionBar.getTabAt(1));
        waitForTop(activity, CheckInFragment.class);
        submit(activity, R.id.edit_check_in, "B100");
        waitFor(() -> playing() == R.raw.checkin);
    }

    @Test
    public void theEntitySelectorStoresTheEntityThatCheckOutsThenCarry() throws Exception {
        openTabs();
        PatronLookupFragment lookup = waitForTop(activity, PatronLookupFragment.class);
        lookup.show_entity_responsible_for_selector();
        waitForTop(activity, EntityResponsibleForFragment.class);
        ListView entities = (ListView) activity.findViewById(R.id.fragment_entity_responsible_for_list);
        // The main location has two entities; selection waits until the adapter has loaded both.
        waitFor(() -> entities.getAdapter() != null && entities.getAdapter().getCount() == 2);
        // Position 1 is Art Department, whose name and code are stored as the responsible entity.
        entities.performItemClick(null, 1, 1);
        waitForTop(activity, PatronLookupFragment.class);
        assertEquals("Art Department", settings.getSetting("ENTITY_RESPONSIBLE_FOR_NAME"));
        assertEquals("ART", settings.getSetting("ENTITY_RESPONSIBLE_FOR_CODE"));
        // the chosen entity's row, reused for the other one, is no longer highlighted
        View chosen = entities.getAdapter().getView(1, null, entities);
        assertNotNull(chosen.getBackground());
        assertNull(entities.getAdapter().getView(0, chosen, entities).getBackground());

        submit(activity, R.id.edit_patron_lookup_barcode, "P100");
        waitForTop(activity, CheckOutFragment.class);
        submit(activity, R.id.edit_check_out, "B100");
        waitForText(activity, R.id.successful_count_button, "Successful (1)");
        // The stored entity code goes with the checkout to the server.
        assertEquals("ART", server.transactions("main").get(0).responsibleForCode);

        // a location without entities
        settings.setSetting("location_code", "EAST");
        ((CheckOutFragment) top(activity)).show_entity_responsible_for_selector();
        waitForTop(activity, EntityResponsibleForFragment.class);
        // The EAST location has no entities, so the selector shows its empty-list text.
        waitForText(activity, R.id.fragment_entity_responsible_for_empty, "No entities found");

        // no network: the request fails before the screen has its view
        activity.onBackPressed();
        waitForTop(activity, CheckOutFragment.class);
        // With no active network the entity request fails before the selector has built its view,
        // and the empty view must still end up visible.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((CheckOutFragment) top(activity)).show_entity_responsible_for_selector();
        waitForTop(activity, EntityResponsibleForFragment.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_entity_responsible_for_empty).getVisibility());
    }
}
