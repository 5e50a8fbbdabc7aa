/*
 * Drives TabBarActivity under Robolectric against a LibraryServer that is started fresh and logged
 * on as the desk worker before each test. The tests cover check in, the unsuccessful list with its
 * resubmit, and item review. Each test calls openTab to build the activity on one tab, submits
 * barcodes through StandInServer helpers, and waits for counts, fragments or list sizes to change.
 * Server holdings are edited partway through to change an item's circulation state, so a resubmit
 * meets a different outcome than the first attempt. stopServer ends the server after every test.
 */
package com.obbedor.atriuummobileinterface;

import static com.obbedor.atriuummobileinterface.StandInServer.click;
import static com.obbedor.atriuummobileinterface.StandInServer.loggedOn;
import static com.obbedor.atriuummobileinterface.StandInServer.nextAlert;
import static com.obbedor.atriuummobileinterface.StandInServer.submit;
import static com.obbedor.atriuummobileinterface.StandInServer.text;
import static com.obbedor.atriuummobileinterface.StandInServer.top;
import static com.obbedor.atriuummobileinterface.StandInServer.waitFor;
import static com.obbedor.atriuummobileinterface.StandInServer.waitForText;
import static com.obbedor.atriuummobileinterface.StandInServer.waitForTop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedor.labelviewmodule.LabelView;

import libraryserver.LibraryServer;
import obbedor.settingshelpermodule.SettingsHelper;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Check in, the result lists and resubmit, and item review, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CheckInJobsTest {

    /**
     * logOn replaces server and settings before every test. controller and activity exist only
     * after openTab, so a test must call it before reading any view.
     */
    private LibraryServer server;
    private SettingsHelper settings;
    private ActivityController<TabBarActivity> controller;
    private TabBarActivity activity;

    @Before
    public void logOn() throws Exception {
        server = StandInServer.start();
        settings = loggedOn(server, "desk", "secret", "11");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * setup() runs the activity through resume, so the action bar and its tabs exist before one is
     * selected. Across the tests, tab 0 leads to patron lookup and check out, tab 1 to check in,
     * and tab 2 to item review.
     */
    private void openTab(int tab) {
        controller = Robolectric.buildActivity(TabBarActivity.class).setup();
        activity = controller.get();
        activity.actionBar.selectTab(activity.actionBar.getTabAt(tab));
        top(activity);
    }

    /** The label and content of each row of a details screen. */
    private Map<String, LabelView> labels(int layoutId) {
        Map<String, LabelView> labels = new HashMap<>();
        ViewGroup layout = (ViewGroup) activity.findViewById(layoutId);
        for (int i = 0; i < layout.getChildCount(); i++) {
            LabelView label = (LabelView) layout.getChildAt(i);
            labels.put(label.getOurLabel().getText().toString(), label);
        }
        return labels;
    }

    @Test
    public void checkInPutsItemsBackAndAsksBeforeOverridingAHold() throws Exception {
        openTab(1);
        submit(activity, R.id.edit_check_in, "B300");
        // The count is awaited before the holding is read, so the server is checked only after the
        // check in has been reported on screen.
        waitForText(activity, R.id.successful_count_button, "Successful (1)");
        assertEquals("", server.holding("main", "B300").get("outTo"));

        submit(activity, R.id.edit_check_in, "B100");
        waitForText(activity, R.id.unsuccessful_count_button, "Unsuccessful (1)");
        ListView rows = (ListView) activity.findViewById(R.id.checkin_listing_table);
        // The first row is rendered straight from the adapter with no recycled view, so its text
        // colour is the one the adapter sets for a failure.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(activity.getResources().getColor(R.color.ami_red_error),
                ((TextView) row.findViewById(R.id.circ_text)).getCurrentTextColor());

        // B400 has a hold, so check in raises an override prompt instead of finishing. The
        // positive button accepts the override, and the success count then rises to two.
        submit(activity, R.id.edit_check_in, "B400");
        AlertDialog ask = nextAlert();
        assertEquals("Override Error?", shadowOf(ask).getTitle().toString());
        click(ask, AlertDialog.BUTTON_POSITIVE);
        waitForText(activity, R.id.successful_count_button, "Successful (2)");
        assertEquals("", server.holding("main", "B400").get("outTo"));
        // The barcode field must be enabled again after the prompt closes, so further items can be
        // entered.
        assertTrue(activity.findViewById(R.id.edit_check_in).isEnabled());

        // the override was for that check-in alone: the hold is asked about again
        server.holding("main", "B400").put("outTo", "P100");
        submit(activity, R.id.edit_check_in, "B400");
        assertEquals("Override Error?", shadowOf(nextAlert()).getTitle().toString());
    }

    @Test
    public void withoutThePermissionTheScreenSaysCheckInIsNotAllowed() {
        // The permission is cleared before openTab builds the activity, so the check-in screen
        // sees it when the screen is first shown.
        settings.setBoolSetting("can_check_in", false);
        openTab(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_cannot_check_in).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.view_can_check_in).getVisibility());
    }

    @Test
    public void resubmittingFailedCheckOutsPromptsOverridesAndHandsSuccessesBack() throws Exception {
        openTab(0);
        submit(activity, R.id.edit_patron_lookup_barcode, "P300");
        waitForTop(activity, CheckOutFragment.class);
        // With B500 out to P100, both B400 and B500 raise a prompt for P300, and Cancel on each
        // one records a failure. B300 then fails with no prompt, which makes three failures.
        server.holding("main", "B500").put("outTo", "P100");
        for (String item : new String[] {"B400", "B500"}) {
            submit(activity, R.id.edit_check_out, item);
            click(nextAlert(), AlertDialog.BUTTON_NEGATIVE);
        }
        // already out to this patron
        submit(activity, R.id.edit_check_out, "B300");
        waitForText(activity, R.id.unsuccessful_count_button, "Unsuccessful (3)");

        activity.findViewById(R.id.unsuccessful_count_button).performClick();
        CircStatusItemListFragment list = waitForTop(activity, CircStatusItemListFragment.class);
        ListView rows = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(3, rows.getAdapter().getCount());
        // Opening a failure's details and pressing back must return to the same list, because the
        // resubmit below is run from it.
        rows.performItemClick(null, 0, 0);
        waitForTop(activity, CheckInDetailsFragment.class);
        activity.onBackPressed();
        waitForTop(activity, CircStatusItemListFragment.class);

        // B500 was checked in meanwhile; B400 is still out to another patron
        server.holding("main", "B500").put("outTo", "");
        // The resubmit sends all three failures again. B500 now succeeds, B400 prompts and is
        // overridden, and B300 still fails, so exactly one row is left.
        activity.findViewById(R.id.button_resubmit).performClick();
        AlertDialog ask = nextAlert();
        assertEquals("Circulation Error for B400", shadowOf(ask).getTitle().toString());
        click(ask, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> ((ListView) activity.findViewById(android.R.id.list)).getAdapter().getCount() == 1);
        assertEquals("P300", server.holding("main", "B500").get("outTo"));
        assertEquals("P300", server.holding("main", "B400").get("outTo"));

        // a second resubmit looks its success up in full too
        server.holding("main", "B300").put("outTo", "");
        activity.findViewById(R.id.button_resubmit).performClick();
        // Once the last failure succeeds, the list is empty and its empty view shows this text.
        waitForText(activity, android.R.id.empty, "No More Unsuccessful Items");

        activity.onBackPressed();
        CheckOutFragment checkOut = waitForTop(activity, CheckOutFragment.class);
        // Back on check out, all three resubmitted successes are counted and the unsuccessful
        // count drops to zero. The first success object must carry a title, so it holds a full
        // item record rather than just a barcode.
        waitForText(activity, R.id.successful_count_button, "Successful (3)");
        assertEquals("Unsuccessful (0)", text(activity, R.id.unsuccessful_count_button));
        assertEquals("A Pattern Language", checkOut.getCheckoutSuccessItemObjects().get(0).strings.get("title"));
    }

    @Test
    public void resubmittingFailedCheckInsSendsThemAgainAndPromptsOverrides() throws Exception {
        openTab(1);
        // B100 fails outright, B400's hold prompt is cancelled and B200 fails too, giving three
        // failures to resubmit.
        submit(activity, R.id.edit_check_in, "B100");
        waitForText(activity, R.id.unsuccessful_count_button, "Unsuccessful (1)");
        submit(activity, R.id.edit_check_in, "B400");
        click(nextAlert(), AlertDialog.BUTTON_NEGATIVE);
        submit(activity, R.id.edit_check_in, "B200");
        waitForText(activity, R.id.unsuccessful_count_button, "Unsuccessful (3)");
        activity.findViewById(R.id.unsuccessful_count_button).performClick();
        waitForTop(activity, CircStatusItemListFragment.class);
        // The empty view stays hidden while the list has rows.
        assertEquals(View.GONE, activity.findViewById(android.R.id.empty).getVisibility());

        // B100 was checked out meanwhile; B400 still has its hold
        server.holding("main", "B100").put("outTo", "P100");
        activity.findViewById(R.id.button_resubmit).performClick();
        AlertDialog first = nextAlert();
        // the prompt is raised again, once, when the screen comes back, and names the same item
        controller.pause().resume();
        AlertDialog ask = nextAlert();
        // After the pause and resume, nextAlert returns a new dialog, and first must no longer be
        // showing. This means the old dialog was dismissed rather than left under the new one.
        assertFalse(first.isShowing());
        assertEquals("Circulation Error for B400", shadowOf(ask).getTitle().toString());
        click(ask, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> ((ListView) activity.findViewById(android.R.id.list)).getAdapter().getCount() == 1);
        // B100 was checked in on resubmit and B400 after its override, so both holdings end with
        // an empty outTo.
        assertEquals("", server.holding("main", "B100").get("outTo"));
        assertEquals("", server.holding("main", "B400").get("outTo"));

        // leaving while the second resubmit runs: its success still reaches the check-in screen,
        // looked up in full
        server.holding("main", "B200").put("outTo", "P100");
        activity.findViewById(R.id.button_resubmit).performClick();
        // Back is pressed straight after the resubmit, so its result arrives after the list has
        // been left. The check-in screen's success list still grows from two to three.
        activity.onBackPressed();
        CheckInFragment checkIn = waitForTop(activity, CheckInFragment.class);
        waitFor(() -> checkIn.getCheckinSuccessItemObjects().size() == 3);
        assertEquals("Structure and Interpretation of Computer Programs",
                checkIn.getCheckinSuccessItemObjects().get(0).strings.get("title"));
    }

    @Test
    public void itemReviewShowsTheItemWithItsPatronOrTheError() throws Exception {
        openTab(2);
        // B100 is not out, so only the title, author, call number and status rows are read.
        submit(activity, R.id.edit_item_review, "B100");
        waitForTop(activity, ItemReviewDetailsFragment.class);
        Map<String, LabelView> details = labels(R.id.item_review_details_fragment_layout);
        assertEquals("The Art of Computer Programming", details.get("Title").getOurContent().getText().toString());
        assertEquals("Knuth, Donald", details.get("Author").getOurContent().getText().toString());
        assertEquals("005.1 KNU", details.get("Call Number").getOurContent().getText().toString());
        assertEquals("In", details.get("Status").getOurContent().getText().toString());

        activity.onBackPressed();
        submit(activity, R.id.edit_item_review, "B300");
        // Visibility is awaited as well as the fragment type, so the labels are read only once the
        // new details screen is showing.
        waitFor(() -> top(activity) instanceof ItemReviewDetailsFragment && top(activity).isVisible());
        details = labels(R.id.item_review_details_fragment_layout);
        assertEquals("Out", details.get("Status").getOurContent().getText().toString());
        assertEquals("Hopper, Grace", details.get("Patron Name").getOurContent().getText().toString());
        assertEquals("P300", details.get("Patron Barcode").getOurContent().getText().toString());

        activity.onBackPressed();
        submit(activity, R.id.edit_item_review, "B999");
        waitFor(() -> top(activity) instanceof ItemReviewDetailsFragment && top(activity).isVisible());
        // An unknown barcode still opens the details screen, with an Error row drawn in the error
        // red instead of item rows.
        LabelView error = labels(R.id.item_review_details_fragment_layout).get("Error");
        assertEquals("No item with barcode B999", error.getOurContent().getText().toString());
        assertEquals(activity.getResources().getColor(R.color.ami_red_error), error.getOurContent().getCurrentTextColor());
    }
}
