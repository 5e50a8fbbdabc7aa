package com.obbedor.bsifragmentmodule;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import obbedor.settingshelpermodule.SettingsHelper;

import com.obbedor.helperfunctionsmodule.HelperFunctions;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses set view_id, fragmentHeader and submit_fields_list before the view is created, since
 * onCreateView and onViewCreated read them.
 */
public class BSIFragment extends Fragment {

    // Fragment Interface that allows us to set the header and launch new fragments
    public BSIFragmentInterface bsiFragmentInterface;
    // root activity so we stay in context
    public Activity rootActivity;
    // Set the header text
    public String fragmentHeader;
    // View ID, specific to each fragment
    public Integer view_id;
    // list of fields we want to submit data from
    public List<Integer> submit_fields_list = new ArrayList<>();
    /**
     * This is true from onViewCreated until onStop or onDestroyView.
     */
    public boolean weAreVisible;
    public HelperFunctions helperFunctions;
    public SettingsHelper settingsHelper;
    public DialogInterface.OnClickListener alertClickListener;


    //**********************************************************
    // Settings Helpers
    //**********************************************************

    protected boolean getIsBluetoothEnabled(){
        return settingsHelper.getBoolSetting("use_bluetooth");
    }
    protected boolean getIsSoundEnabled(){
        return settingsHelper.getBoolSetting("circulation_sounds");
    }

    //**********************************************************
    // Fragment Functions
    //**********************************************************
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootActivity = getActivity();

        // Make sure the parent activity has an interface, that will allow us to launch fragments and set text
        try{
            // The host activity must implement BSIFragmentInterface, or onCreate throws.
            bsiFragmentInterface = (BSIFragmentInterface) getActivity();
        }catch(ClassCastException cce){
            throw new ClassCastException(rootActivity.toString() + " must implement LogOffFragmentInterface");
        }

        settingsHelper = new SettingsHelper(rootActivity);

        if (rootActivity != null) {
            // A HelperFunctions passed in through setHelperFunctions is kept instead of being
            // replaced.
            if (helperFunctions == null) {
                helperFunctions = new HelperFunctions(rootActivity);
            }


            // The listener is attached before the alert is restored, so a redisplayed alert
            // reports clicks to this fragment.
            setAlertClickListener();
            helperFunctions.restoreAlert(savedInstanceState);
            helperFunctions.redisplayAlert();
        }

    }

    public void setAlertClickListener() {
        alertClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Tapping any alert button marks the popup as already shown.
                helperFunctions.showedAlertPopup = true;
            }
        };

        helperFunctions.clickListener = alertClickListener;
    }

    // Set the View
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // view_id must be set, because a null Integer fails when it is unboxed here.
        return inflater.inflate(view_id,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bsiFragmentInterface.setHeader(fragmentHeader);

        for (int i = 0; i < submit_fields_list.size(); i++){
            // add a listener for the enter key
            final Integer field_id = submit_fields_list.get(i);
            // Fields are looked up through the activity, and ids that aren't found are skipped
            // without a listener.
            EditText field = (EditText)getActivity().findViewById(field_id);

            if (field != null) {
                field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                         @Override
                                         public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                             return checkKeyCode(event, actionId, field_id);
                                         }
                                     }
                );
            }
        }

        weAreVisible = true;

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (helperFunctions!= null) {
            helperFunctions.saveAlert(savedInstanceState);
        }
    }

    @Override
    public void onDestroyView() {
        weAreVisible = false;
        if (helperFunctions != null) {
            helperFunctions.dismissAlert();
        }
        super.onDestroyView();
    }

    public void setHelperFunctions(HelperFunctions helperFunctions) {
        this.helperFunctions = helperFunctions;
    }

    // Detects the enter key and runs the click action defined by the child class
    public Boolean checkKeyCode(KeyEvent event, int actionId, Integer field_id) {

        // Both the down and up events of Enter are consumed, but the click runs only on up, so one
        // key press fires click_action once. IME_ACTION_DONE fires right away, and its event may
        // be null.
        Boolean actionHandled = false;

        // detect the enter key, so we can have real click action
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
                actionId == EditorInfo.IME_ACTION_DONE) {

            actionHandled = true;

            // only want to trigger on key up
            if ((event != null && event.getAction() == KeyEvent.ACTION_UP) ||
                    actionId == EditorInfo.IME_ACTION_DONE) {

                // handle the click action
                click_action(field_id);
            }
        }

        return actionHandled;
    }

    // over-ride this to avoid duplicate code for handling the device enter vs. the keyboard enter
    public void click_action(Integer field_id){

    }

    @Override
    public void onStop() {
        // make sure the keyboard goes away if we abandon ship

        InputMethodManager inputManager = (InputMethodManager)
                rootActivity.getSystemService(Context.INPUT_METHOD_SERVICE);


        // get the current view
        View current_view = rootActivity.getCurrentFocus();

        if (current_view != null) {
            IBinder current_token = current_view.getWindowToken();
            if (current_token != null) {
                // The keyboard is hidden only when a focused view is still attached to a window.
                inputManager.hideSoftInputFromWindow(current_token, 0);
            }
        }

        weAreVisible = false;


        super.onStop();

    }

    /**
     * The default returns false, meaning not handled, and subclasses override it to claim the key.
     */
    public boolean myOnKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * The default returns false, meaning not handled, and subclasses override it to claim the key.
     */
    public boolean myOnKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * The default returns false, meaning the message is not handled.
     */
    public boolean myHandleMessage(Message msg) {
        return false;
    }

}
