/*
 * Hosts a four-tab action bar in which each tab keeps its own stack of fragment tags, with the
 * visible fragment's tag on top. Switching tabs detaches the old tab's top fragment and attaches
 * the new tab's top, creating a root fragment on a tab's first visit. New screens get random UUID
 * tags and are pushed onto a stack; back pops and removes the top, or offers log off when only the
 * root is left. A one-hour inactivity countdown, restarted by every user interaction, logs off,
 * waiting for onResume if the app is paused. Key events go first to the top fragment, and the
 * stacks, selected tab and cancelTimer survive instance-state saves.
 */
package com.obbedor.atriuummobileinterface;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;

import com.obbedor.atriuummobileinterface.Helpers.AMIsounds;
import com.obbedor.atriuummobileinterface.Helpers.BSIActivity;
import com.obbedor.atriuummobileinterface.Helpers.TabEnums;
import com.obbedor.bsifragmentmodule.BSIFragment;
import com.obbedor.bsifragmentmodule.BSIFragmentInterface;
import com.obbedor.logoffhandlermodule.LogOffHandler;
import com.obbedor.logoffhandlermodule.LogOffHandlerInterface;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.UUID;

public class TabBarActivity extends BSIActivity implements ActionBar.TabListener, LogOffFragment.LogOffFragmentInterface, BSIFragmentInterface, LogOffHandlerInterface {

    private static final String TAG = "TBA";
    /**
     * Static, so it is shared across instances; playSound and onDestroy change it only while
     * holding the TabBarActivity.class lock.
     */
    public static MediaPlayer mediaPlayer; // used for scanner beeps

    /**
     * Created once in onCreate, restarted by onUserInteraction, and cancelled by handleLogOff and
     * onDestroy.
     */
    private MyCountDownTimer timer;         // Timer for log off handling

    private boolean appPaused = false;      // keep track of our app being backgrounded/paused
    private boolean timerDone = false;      // keep track of whether or not the timer was done

    /**
     * Built in onCreate from the base context; the setter can swap it before log_off uses it.
     */
    private LogOffHandler logOffHandler;


    // One hour timeout for inactivity, before log off occurs
    public static final long DISCONNECT_TIMEOUT = 60000 * 60;


    public ActionBar actionBar;                         // Our ActionBar holding the tabs
    public static final String key_back_stacks_store = "back_stacks";
    /**
     * Keys are the TabEnums values used as tab tags; each stack holds String fragment tags, so
     * peek() gives the visible fragment of that tab.
     */
    public HashMap<Integer, Stack> back_stacks;         // This keeps track of the 4 different stacks that will be used
    // to run the different tab options

    public static final String key_cancel_timer = "key_cancel_timer";


    // Initial setup
    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_bar);

        // The stacks must exist before tabs are added, because adding tabs can fire onTabSelected,
        // which reads back_stacks.
        setUpBackStacks(savedInstanceState);
        setUpActionBar();

        mediaPlayer = null;

        logOffHandler = new LogOffHandler(getBaseContext());


        // A fresh instance has no timer, so each create starts a full countdown: 3,600,000 ms
        // total with a tick every 10,000 ms.
        if(timer == null){
            timer = new MyCountDownTimer(DISCONNECT_TIMEOUT, 10000);
            timer.start();
        }
    }


    public void setLogOffHandler(LogOffHandler logOffHandler) {
        this.logOffHandler = logOffHandler;
    }

    public void setTimerDone(boolean val) {
        this.timerDone = val;
    }


    // Make sure our mediaplayer is released when we're done
    protected void onDestroy() {
        synchronized (TabBarActivity.class) {
            if (mediaPlayer != null){
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        // Cancelling stops onFinish from calling log_off after the activity is destroyed.
        if(timer != null){
            timer.cancel();
            timer = null;
        }

        super.onDestroy();
    }


    // Play a sound using our stored mediaPlayer
    public void playSound(int sound) {
        // The previous player is released before a new one is created, so only one player is held
        // at a time. The sound task and onDestroy take turns with the shared player.
        synchronized (TabBarActivity.class) {
            if (mediaPlayer != null){
                mediaPlayer.reset();
                mediaPlayer.release();
            }
            // MediaPlayer.create returns a player that is already prepared, so start can follow
            // directly.
            mediaPlayer = MediaPlayer.create(this, sound);
            mediaPlayer.start();
        }
    }


    // Asynctask for playing a certain sound
    public class AMIPlaySoundClass extends AsyncTask<Integer, Void, Void>{
        /**
         * Runs playSound on the AsyncTask's worker thread and reads only the first argument.
         */
        @Override
        protected Void doInBackground(Integer... soundEnum){

            // Any value other than these three plays nothing.
            switch (soundEnum[0]){
                case AMIsounds.SOUND_CHECK_OUT:
                    playSound(R.raw.checkout);
                    break;

                case AMIsounds.SOUND_CHECK_IN:
                    playSound(R.raw.checkin);
                    break;

                case AMIsounds.SOUND_FAILURE:
                    playSound(R.raw.failure);
                    break;

                default:
                    break;
            }
            return null;
        }
    }

    /**
     * Returns a new task on each call because an AsyncTask instance can be executed only once.
     */
    public AMIPlaySoundClass getAmiPlaySoundClass(){
        return new AMIPlaySoundClass();
    }


    // Is called every time the user interacts with the UI
    // Reset our log off timer if this gets called
    @Override
    public void onUserInteraction(){
        // After handleLogOff sets cancelTimer, interactions no longer restart the countdown.
        if(!cancelTimer && timer != null){
            timer.reset();
        }
        super.onUserInteraction();
    }


    public class MyCountDownTimer extends CountDownTimer{

        public MyCountDownTimer(long startTime, long interval){
            super(startTime, interval);
        }

        /**
         * Restarts the full timeout. For example, an interaction 59 minutes in gives another whole
         * hour before onFinish.
         */
        public void reset(){
            cancel();
            start();
        }

        /**
         * The 10-second ticks do nothing; only onFinish acts.
         */
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // The flag tells LogOnActivity that the session timed out. While the app is
            // backgrounded onResume performs the log off once the activity is in front again.
            timerDone = true;
            if(!appPaused){
                log_off();
            }
        }
    }


    // This is just for setting up our back stacks depending on
    // if this is the first time we run the application this session or not
    // Every stack starts empty if this is the first time
    public void setUpBackStacks(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restored stacks replace the empty ones. Their tags name fragments that the
            // FragmentManager restores on its own. A parceled bundle gives each stack back as a
            // list, so each is made a Stack again.
            HashMap<Integer, List> saved_stacks = (HashMap<Integer, List>) savedInstanceState.getSerializable(key_back_stacks_store);
            back_stacks = new HashMap<>();
            for (Integer tab : saved_stacks.keySet()) {
                Stack stack = new Stack();
                stack.addAll(saved_stacks.get(tab));
                back_stacks.put(tab, stack);
            }
        } else {
            // One empty stack for each of the four tags that setUpActionBar gives its tabs.
            back_stacks = new HashMap<>();
            back_stacks.put(TabEnums.CHECK_OUT, new Stack<String>());
            back_stacks.put(TabEnums.CHECK_IN, new Stack<String>());
            back_stacks.put(TabEnums.ITEM_REVIEW, new Stack<String>());
            back_stacks.put(TabEnums.LOG_OFF, new Stack<String>());
        }
    }

    // This handles setting up our ActionBar when this activity is first run
    public void setUpActionBar() {
        actionBar = getSupportActionBar();

        // Set our ActionBar to use tabs
       actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);


        // Turn off embedded tabs through reflection; failures are ignored
        try {
            Method setHasEmbeddedTabsMethod = actionBar.getClass().getDeclaredMethod("setHasEmbeddedTabs", boolean.class);
            setHasEmbeddedTabsMethod.setAccessible(true);
            setHasEmbeddedTabsMethod.invoke(actionBar, false);
        } catch (Exception e) { }

        // Add our 4 different tabs and set the images that will be used
        actionBar.addTab(actionBar.newTab().setTag(TabEnums.CHECK_OUT)
                .setTabListener(this)
                .setIcon(R.drawable.tab_check_out_images)
        );
        // Each tab's Integer tag is what getCurrentStack, onTabSelected and setHeader read to pick
        // the stack, the root fragment and the title.
        actionBar.addTab(actionBar.newTab().setTag(TabEnums.CHECK_IN)
                .setTabListener(this)
                .setIcon(R.drawable.tab_check_in_images)
        );
        actionBar.addTab(actionBar.newTab().setTag(TabEnums.ITEM_REVIEW)
                .setTabListener(this)
                .setIcon(R.drawable.tab_review_images)
        );
        actionBar.addTab(actionBar.newTab().setTag(TabEnums.LOG_OFF)
                .setTabListener(this)
                .setIcon(R.drawable.tab_log_on_images)
        );
    }

    // Handle should we cancel the timer or not
    private boolean cancelTimer = false;


    @Override
    protected void onPause(){
        super.onPause();
        // While this is true, a finishing timer only sets timerDone, and onResume performs the log
        // off.
        appPaused = true;
        Stack currentStack = getCurrentStack();
        // Stack.peek throws on an empty stack, so detaching is skipped when the tab has no
        // fragment yet. onResume attaches the fragment again.
        if (!currentStack.isEmpty()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            detachFragment(currentStack, ft);
            ft.commit();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        appPaused = false;

        Stack currentStack = getCurrentStack();
        if (!currentStack.isEmpty()) {
            String tag = (String)currentStack.peek();
            Fragment frag = getSupportFragmentManager().findFragmentByTag(tag);
            // The fragment is attached only if it is detached, so a fragment that is already
            // showing is not attached twice.
            if (frag.isDetached()) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                attachFragment(currentStack, ft);
                ft.commit();
            }
        }

        // Completes a timeout that ran out while the app was paused.
        if(timerDone){
            log_off();
        }
    }


    // Handle what happens when a tab is selected
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

        getSupportActionBar().setSelectedNavigationItem(tab.getPosition());

        Stack backStack = getCurrentStack();

        // On the first visit the tab gets its root fragment; on later visits its top fragment is
        // reattached with the stack unchanged.
        if (backStack.isEmpty()) {
            Fragment fragmentToAdd;
            switch ((Integer)tab.getTag()) {
                case TabEnums.CHECK_OUT:
                    fragmentToAdd = new PatronLookupFragment();
                    break;
                case TabEnums.CHECK_IN:
                    fragmentToAdd = new CheckInFragment();
                    break;
                case TabEnums.ITEM_REVIEW:
                    fragmentToAdd = new ItemReviewFragment();
                    break;
                case TabEnums.LOG_OFF:
                    fragmentToAdd = new LogOffFragment();
                    break;
                default:
                    // Thrown for any tag that is not one of the four TabEnums values.
                    throw new IllegalArgumentException("Tab was not correct");
            }
            // Adds to the transaction passed in by the action bar rather than to a new one.
            addFragment(fragmentToAdd, backStack, ft);
        } else {
            attachFragment(backStack, ft);
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        Stack currentStack = getCurrentStack();

        // Detaches the leaving tab's top fragment rather than removing it, so the fragment's state
        // and the stack survive until the tab is selected again.
        detachFragment(currentStack,ft);
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        Stack currentStack = getCurrentStack();

        if (currentStack.size() > 0) {
            attachFragment(currentStack, ft);
        }
    }

    @Override
    public void onBackPressed() {
        backPressHandling();
    }

    public void backPressHandling() {
        Stack currentStack = getCurrentStack();

        // With only the root left, back asks to log off instead of popping. With a stack such as
        // [root, detail], it pops detail and reattaches root.
        if (currentStack.size() == 1) {
            DialogInterface.OnClickListener pos_listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handleLogOff();
                }
            };

            DialogInterface.OnClickListener neg_listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };

            DialogInterface.OnCancelListener cancel_listener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            };
            // Yes calls handleLogOff; no or cancel just dismisses the dialog.
            helperFunctions.createConfirm(getString(R.string.log_off_question), getString(R.string.log_off_question_body), getString(R.string.log_off_confirm_yes), pos_listener, getString(R.string.log_off_confirm_no), neg_listener, cancel_listener);
        } else {
            // The stack is popped before handleBackStack so that attachFragment peeks the new top.
            String tag = (String)currentStack.pop();
            FragmentManager fm = getSupportFragmentManager();
            handleBackStack(fm, currentStack, tag);
        }
    }

    public void handleBackStack(FragmentManager fm, Stack currentStack, String tag) {

        FragmentTransaction ft = fm.beginTransaction();
        // These animations are the reverse of the slide_in_right/slide_out_left pair used when
        // addFragment pushes.
        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        Fragment shouldRemove = fm.findFragmentByTag(tag);
        // The popped fragment is removed, not detached, because its tag is no longer on any stack.
        ft.remove(shouldRemove);

        attachFragment(currentStack, ft);

        ft.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);

        // Saving the flag stops a restored instance from restarting the timer once log off has
        // begun.
        outState.putBoolean(key_cancel_timer, cancelTimer);

        // Save the tab that is currently selected
        int tab = getSupportActionBar().getSelectedNavigationIndex();
        outState.putInt("tab", tab);
        outState.putSerializable(key_back_stacks_store, back_stacks);
    }


    @Override
    protected void onRestoreInstanceState(@NonNull Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        cancelTimer = bundle.getBoolean(key_cancel_timer);
        int tab = bundle.getInt("tab");
        // The tab is reselected only if it differs, which avoids firing onTabReselected for the
        // tab already shown.
        if(tab != actionBar.getSelectedNavigationIndex()) {
            actionBar.setSelectedNavigationItem(tab);
        }
    }


    @Override
    public void handleLogOff(){
        // Set before anything else so that onUserInteraction stops restarting the countdown.
        cancelTimer = true;
        if(timer != null){
            timer.cancel();
        }

        // Start up LogOnActivity and finish off this one
        Intent intent = new Intent(this, LogOnActivity.class);
        intent.putExtra("timerDone", timerDone);
        startActivityForResult(intent, 0);
        // Finishing right after starting LogOnActivity takes this activity off the task.
        finish();
    }


    public void log_off(){
        // Runs the handler's log off first, then moves to LogOnActivity.
        logOffHandler.log_off();
        handleLogOff();
    }


    // Returns the current stack of fragments
    public Stack getCurrentStack() {

        // Stays null when no tab is selected.
        Stack returned_stack = null;
        try {
            ActionBar.Tab tab = actionBar.getSelectedTab();

            if (tab != null) {
                Integer tag = (Integer)tab.getTag();
                returned_stack = back_stacks.get(tag);
            }
        } catch (NullPointerException e) {
            // A NullPointerException in the lookup, for example from a null actionBar, is rethrown
            // as an IllegalArgumentException.
            throw new IllegalArgumentException("Tab doesn't have a tag");
        }
        return returned_stack;
    }

    /**
     * Pushes a fragment onto the given tab's stack. If that tab is not showing, the fragment is
     * added already detached so it appears when the user switches to it. If it is the current tab,
     * the old top is detached and the new fragment is shown with a slide animation.
     */
    public void addFragment(Fragment fragment, Integer specificStack) {

        Stack ourStack = back_stacks.get(specificStack);
        Stack currentStack = getCurrentStack();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        // The target stack's current top is detached in both cases, before the new tag is pushed.
        detachFragment(ourStack, ft);
        if (ourStack != currentStack) {
            addDetachedFragment(fragment, ourStack, ft);
        } else {
            addFragment(fragment, ourStack, ft);
        }
        ft.commit();
    }

    public void addFragment(Fragment fragment, Stack stack, FragmentTransaction ft) {
        // A random UUID tag keeps every entry unique, so the same fragment class can appear more
        // than once in a stack.
        String tag = UUID.randomUUID().toString();

        // The fragment goes into the activity's root content view.
        ft.add(android.R.id.content, fragment, tag);
        stack.push(tag);
    }

    public void addDetachedFragment(Fragment fragment, Stack stack, FragmentTransaction ft) {
        String tag = UUID.randomUUID().toString();
        ft.add(android.R.id.content, fragment, tag);
        // Adding and then detaching in one transaction registers the fragment under its tag
        // without showing its view.
        ft.detach(fragment);
        stack.push(tag);
    }

    public void attachFragment(Stack backStack, FragmentTransaction ft) {
        // Only peeks, so the stack is left unchanged; the tag must belong to a fragment the
        // FragmentManager knows.
        String tag = (String)backStack.peek();

        Fragment frag = getSupportFragmentManager().findFragmentByTag(tag);

        ft.attach(frag);
    }

    public void detachFragment(Stack backStack, FragmentTransaction ft) {
        String tag = (String)backStack.peek();

        Fragment frag = getSupportFragmentManager().findFragmentByTag(tag);

        ft.detach(frag);
    }

    //Fragment Management goes above here


    //Fragment Interface methods

    public void setHeader(String header) {
        // A non-empty header wins; a null or empty header falls back to the selected tab's name.
        if (header != null && !header.isEmpty()) {
            setTitle(header);
        } else {
            try {
                ActionBar.Tab tab = actionBar.getSelectedTab();
                if (tab != null) {
                    Integer tag = (Integer)tab.getTag();
                    switch(tag) {
                        case TabEnums.CHECK_OUT:
                            setTitle("Check Out");
                            break;
                        case TabEnums.CHECK_IN:
                            setTitle("Check In");
                            break;
                        case TabEnums.ITEM_REVIEW:
                            setTitle("Item Review");
                            break;
                        case TabEnums.LOG_OFF:
                            setTitle("Log Off");
                            break;
                        default:
                            break;
                    }
                }
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException("Tab was not correct");
            }

        }
    }

    public Fragment acquirePreviousFragment() {

        Stack currentStack = getCurrentStack();
        Fragment returnedFragment = null;

        // The fragment below the top needs at least two entries. For [A, B, C], size 3 gives index
        // 1, which is B.
        if (currentStack.size() > 1) {
            String tag = (String)currentStack.get(currentStack.size() - 2);

            returnedFragment = getSupportFragmentManager().findFragmentByTag(tag);
        }

        return returnedFragment;

    }


    //Fragment Delegate methods


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){

        Stack currentStack = getCurrentStack();
        String tag = (String)currentStack.peek();

        // Each fragment on the stacks is cast to BSIFragment, and a true result from myOnKeyDown
        // consumes the key.
        BSIFragment activeFragment = (BSIFragment)getSupportFragmentManager().findFragmentByTag(tag);

        if (activeFragment != null) {
            boolean returnVal = activeFragment.myOnKeyDown(keyCode, event);
            if (returnVal)
                return true;
        }

        // Unconsumed keys get the activity's default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){

        Stack currentStack = getCurrentStack();
        String tag = (String)currentStack.peek();

        BSIFragment activeFragment = (BSIFragment)getSupportFragmentManager().findFragmentByTag(tag);

        if (activeFragment != null) {
            boolean returnVal = activeFragment.myOnKeyUp(keyCode, event);
            if (returnVal)
                return true;
        }

        return super.onKeyUp(keyCode, event);
    }


    // Pop the current tab's stack back down to its first fragment
    public void popToBeginning() {
        Stack stack = getCurrentStack();

        // Each call takes the else branch and pops one fragment in its own transaction, so a stack
        // of size 4 needs three calls.
        while(stack.size() > 1) {
            backPressHandling();
        }
    }
}
