/*
 * Drives TabBarActivity under Robolectric against a LibraryServer that is started and logged on
 * before each test, so each test begins on patron lookup. The tests cover lookup by barcode and by
 * name, patron review, check out with its override prompts, and a lost network connection. They
 * submit values through StandInServer helpers, wait for the top fragment or a count text, and then
 * read the server's holdings and transactions to see what was recorded. stopServer ends the server
 * after every test.
 */
package com.obbedor.atriuummobileinterface;

import static com.obbedor.atriuummobileinterface.StandInServer.click;
import static com.obbedor.atriuummobileinterface.StandInServer.loggedOn;
import static com.obbedor.atriuummobileinterface.StandInServer.nextAlert;
import static com.obbedor.atriuummobileinterface.StandInServer.submit;
import static com.obbedor.atriuummobileinterface.StandInServer.text;
import static com.obbedor.atriuummobileinterface.StandInServer.top;
import static com.obbedor.atriuummobileinterface.StandInServer.waitFor;
import static com.obbedor.atriuummobileinterface.StandInServer.waitForTop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedor.labelviewmodule.LabelView;
import com.obbedor.objectsmodule.ItemReviewObject;

import libraryserver.LibraryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/** Patron lookup, patron review and check out on the Check Out tab, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CheckOutJobsTest {

    private LibraryServer server;
    private ActivityController<TabBarActivity> controller;
    private TabBarActivity activity;

    @Before
    public void logOn() throws Exception {
        server = StandInServer.start();
        loggedOn(server, "desk", "secret", "11");
        // The activity is built after loggedOn has stored the worker settings, so it starts
        // already logged on.
        controller = Robolectric.buildActivity(TabBarActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void barcodeLookupOpensCheckOutOrReviewAndAnUnknownOneHasNoResults() throws Exception {
        // P100 may borrow, so the lookup goes straight to check out. P200 is blocked (see the
        // override test), so its lookup opens patron review instead.
        submit(activity, R.id.edit_patron_lookup_barcode, "P100");
        waitForTop(activity, CheckOutFragment.class);
        assertEquals("Lovelace, Ada\n(P100)", text(activity, R.id.check_out_patron_review_button));

        activity.onBackPressed();
        submit(activity, R.id.edit_patron_lookup_barcode, "P200");
        waitForTop(activity, PatronReviewFragment.class);

        activity.onBackPressed();
        // An unknown barcode leaves patron lookup on top, with both fields enabled again after the
        // No results alert.
        submit(activity, R.id.edit_patron_lookup_barcode, "P999");
        assertEquals("No results", shadowOf(nextAlert()).getTitle().toString());
        assertTrue(activity.findViewById(R.id.edit_patron_lookup_barcode).isEnabled());
        assertTrue(activity.findViewById(R.id.edit_patron_lookup_name).isEnabled());
        assertTrue(top(activity) instanceof PatronLookupFragment);
    }

    @Test
    public void nameLookupListsThePatronsAndTappingOneOpensCheckOut() throws Exception {
        submit(activity, R.id.edit_patron_lookup_name, "hopper");
        waitForTop(activity, PatronListingFragment.class);
        ListView list = (ListView) activity.findViewById(R.id.patron_list_listview);
        // The name hopper matches two patrons. Clicking position 1, the second row, opens check
        // out for P400.
        assertEquals(2, list.getAdapter().getCount());

        list.performItemClick(null, 1, 1);
        waitForTop(activity, CheckOutFragment.class);
        assertEquals("Hopper, Edith\n(P400)", text(activity, R.id.check_out_patron_review_button));
    }

    @Test
    public void patronReviewShowsFinesInRed() throws Exception {
        submit(activity, R.id.edit_patron_lookup_barcode, "P400");
        waitForTop(activity, CheckOutFragment.class);
        activity.findViewById(R.id.check_out_patron_review_button).performClick();
        PatronReviewFragment review = waitForTop(activity, PatronReviewFragment.class);

        android.view.ViewGroup second = (android.view.ViewGroup) review.getView().findViewById(R.id.patron_can_check_out_labels_second);
        // Fines are taken from the last child of the second label group, so adding a row after it
        // would change what this test reads.
        LabelView fines = (LabelView) second.getChildAt(second.getChildCount() - 1);
        assertEquals("Total Fines", fines.getOurLabel().getText().toString());
        assertEquals("$3.50", fines.getOurContent().getText().toString());
        assertEquals(activity.getResources().getColor(R.color.ami_red_error), fines.getOurContent().getCurrentTextColor());
    }

    @Test
    public void checkOutListsSuccessesAndFailuresAndAsksBeforeOverriding() throws Exception {
        submit(activity, R.id.edit_patron_lookup_barcode, "P100");
        CheckOutFragment checkOut = waitForTop(activity, CheckOutFragment.class);

        submit(activity, R.id.edit_check_out, "B100");
        waitFor(() -> text(activity, R.id.successful_count_button).equals("Successful (1)"));
        assertEquals("P100", server.holding("main", "B100").get("outTo"));
        ListView rows = (ListView) activity.findViewById(R.id.can_check_out_list);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(activity.getResources().getColor(R.color.ami_green_success),
                ((TextView) row.findViewById(R.id.circ_text)).getCurrentTextColor());
        assertTrue(((TextView) row.findViewById(R.id.circ_text)).getText().toString().contains("The Art of Computer Programming"));

        submit(activity, R.id.edit_check_out, "B999");
        waitFor(() -> text(activity, R.id.unsuccessful_count_button).equals("Unsuccessful (1)"));
        // After the failure, row 0 of the same list is red, so the failure row sits before the
        // earlier green success row.
        row = rows.getAdapter().getView(0, null, rows);
        assertEquals(activity.getResources().getColor(R.color.ami_red_error),
                ((TextView) row.findViewById(R.id.circ_text)).getCurrentTextColor());

        // out to another patron: Cancel records a failure, Override checks it out to this patron
        submit(activity, R.id.edit_check_out, "B300");
        AlertDialog ask = nextAlert();
        assertEquals("Override Error?", shadowOf(ask).getTitle().toString());
        click(ask, AlertDialog.BUTTON_NEGATIVE);
        waitFor(() -> text(activity, R.id.unsuccessful_count_button).equals("Unsuccessful (2)"));
        assertEquals("P300", server.holding("main", "B300").get("outTo"));

        submit(activity, R.id.edit_check_out, "B300");
        // leaving the app and coming back raises the prompt again, once
        AlertDialog first = nextAlert();
        controller.pause().resume();
        click(nextAlert(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(first.isShowing());
        waitFor(() -> text(activity, R.id.successful_count_button).equals("Successful (2)"));
        assertEquals("P100", server.holding("main", "B300").get("outTo"));
        // Index 1 expects the override to be the second recorded transaction, right after B100.
        // This means the failed B999 and the cancelled B300 attempts recorded none.
        assertTrue(server.transactions("main").get(1).overridden);

        activity.findViewById(R.id.check_out_patron_review_button).performClick();
        waitForTop(activity, PatronReviewFragment.class);
        activity.onBackPressed();
        waitForTop(activity, CheckOutFragment.class);
        RoboMenuItem newPatron = new RoboMenuItem();
        newPatron.setTitle(activity.getString(R.string.new_patron));
        // The menu item carries only the New Patron title and no id. Choosing it must lead back to
        // patron lookup.
        checkOut.onOptionsItemSelected(newPatron);
        waitForTop(activity, PatronLookupFragment.class);
        // circulation sounds are off unless set
        assertNull(TabBarActivity.mediaPlayer);
    }

    @Test
    public void aBlockedPatronIsOverriddenFromReviewAndEachOverrideIsAskedFor() throws Exception {
        submit(activity, R.id.edit_patron_lookup_barcode, "P200");
        PatronReviewFragment review = waitForTop(activity, PatronReviewFragment.class);
        // The third child of the cannot-check-out labels holds the reason for the block.
        assertTrue(((TextView) ((android.view.ViewGroup) review.getView().findViewById(R.id.patron_cannot_check_out_labels))
                .getChildAt(2).findViewById(R.id.viewContent)).getText().toString().contains("Library card has expired"));
        Button override = (Button) activity.findViewById(R.id.button_cant_check_out_override);
        assertEquals(View.VISIBLE, override.getVisibility());
        override.performClick();
        // Override asks for confirmation. Pausing and resuming replaces that dialog, and only the
        // new one is answered, which must dismiss the first.
        AlertDialog first = nextAlert();
        controller.pause().resume();
        click(nextAlert(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(first.isShowing());
        waitForTop(activity, CheckOutFragment.class);
        assertEquals("Kernighan, Brian\n(P200)", text(activity, R.id.check_out_patron_review_button));

        submit(activity, R.id.edit_check_out, "B100");
        // Lifting the patron's block does not cover items. B100 raises its own prompt, and only
        // accepting it checks the item out to P200.
        click(nextAlert(), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> text(activity, R.id.successful_count_button).equals("Successful (1)"));
        assertEquals("P200", server.holding("main", "B100").get("outTo"));

        // the next one is asked about again, not overridden on its own
        submit(activity, R.id.edit_check_out, "B200");
        click(nextAlert(), AlertDialog.BUTTON_NEGATIVE);
        waitFor(() -> text(activity, R.id.unsuccessful_count_button).equals("Unsuccessful (1)"));
        // After Cancel, B200's outTo is still null, so the item was never given to any patron.
        assertEquals(null, server.holding("main", "B200").get("outTo"));
    }

    @Test
    public void aLostConnectionRecordsTheItemsBarcodeOnItsFailureRow() throws Exception {
        submit(activity, R.id.edit_patron_lookup_barcode, "P100");
        CheckOutFragment checkOut = waitForTop(activity, CheckOutFragment.class);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the app see no connection before the check out is
        // sent.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        submit(activity, R.id.edit_check_out, "B100");
        waitFor(() -> text(activity, R.id.unsuccessful_count_button).equals("Unsuccessful (1)"));
        // Even with no server reply, the failure object keeps the barcode as entered and the
        // not-connected message as its error.
        ItemReviewObject failure = checkOut.getCheckoutFailItemObjects().get(0);
        assertEquals("B100", failure.strings.get("barcode"));
        assertEquals(activity.getString(R.string.generic_error_system_not_connected), failure.strings.get("error"));
    }
}
