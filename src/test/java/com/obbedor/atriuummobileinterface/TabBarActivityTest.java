/*
 * Checks the tab screen's navigation: four tabs, each opening its own root fragment and title, a
 * per-tab stack that back pops, a log-off confirmation when back is pressed at a root, and stacks
 * rebuilt from saved state. The saved state goes through a real Parcel round trip, as after the
 * process was killed, and the stacks are read back through the top helper.
 */
package com.obbedor.atriuummobileinterface;

import static com.obbedor.atriuummobileinterface.StandInServer.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;

import obbedor.settingshelpermodule.SettingsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The tab screen. */
@RunWith(RobolectricTestRunner.class)
public class TabBarActivityTest {

    @Test
    public void fourTabsEachWithItsRootAndBackAtARootAsksToLogOff() {
        // Stored before the activity is built, so the screen sees the check-in permission when it
        // sets up its tabs.
        new SettingsHelper(RuntimeEnvironment.getApplication()).setBoolSetting("can_check_in", true);
        ActivityController<TabBarActivity> controller = Robolectric.buildActivity(TabBarActivity.class).setup();
        TabBarActivity activity = controller.get();

        assertEquals(4, activity.actionBar.getTabCount());
        Class<?>[] roots = {PatronLookupFragment.class, CheckInFragment.class, ItemReviewFragment.class, LogOffFragment.class};
        String[] titles = {"Check Out", "Check In", "Item Review", "Log Off"};
        // Walks the tabs from last to first, so Check Out, tab 0, is the current tab for the rest
        // of the test.
        for (int tab = 3; tab >= 0; tab--) {
            activity.actionBar.selectTab(activity.actionBar.getTabAt(tab));
            Fragment root = top(activity);
            assertTrue(roots[tab].isInstance(root));
            assertTrue(root.isVisible());
            assertEquals(titles[tab], activity.getTitle().toString());
        }

        // a pushed fragment is popped by back, and the tab's root shows again
        activity.addFragment(new ItemReviewFragment(), 0);
        assertTrue(top(activity) instanceof ItemReviewFragment);
        activity.onBackPressed();
        assertEquals(1, activity.getCurrentStack().size());
        assertTrue(top(activity).isVisible());

        // At a root, back only asks to log off: the dialog shows and the stack keeps its one
        // entry.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Log Off?", shadowOf(dialog).getTitle().toString());
        assertEquals(1, activity.getCurrentStack().size());

        // the stacks come back when the process was killed and the saved state was parceled
        activity.addFragment(new ItemReviewFragment(), 0);
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        // The position is reset to 0 so the bundle is read back from the start of what was
        // written.
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        // The class loader lets the restored bundle unmarshal the app's own saved classes.
        restored.setClassLoader(TabBarActivity.class.getClassLoader());
        TabBarActivity again = Robolectric.buildActivity(TabBarActivity.class).setup(restored).get();
        // Both entries of the tab's stack survive the round trip, with the pushed Item Review
        // fragment on top.
        assertEquals(2, again.getCurrentStack().size());
        assertTrue(top(again) instanceof ItemReviewFragment);
    }
}
