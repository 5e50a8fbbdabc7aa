/*
 * Shows the items of one circulation pass, either check out or check in, that succeeded or failed,
 * and lets the user resubmit the failed ones. The resubmit button hands the list to
 * ResubmitHandler, and resubmit_results splits the outcome into successes, failures and items that
 * need an override. Overrides are handled one at a time through override_array_index: alertCreator
 * prompts, the override button retries through CheckOutHandler or CheckInHandler, and each outcome
 * is looked up with ItemReviewHandler before it lands in tempSuccesses or tempFailures and the
 * index moves on. When the index passes the end, done_resubmitting shows the remaining failures
 * and reports both lists to the previous fragment. Prompt and progress state go into the saved
 * Bundle so a pending prompt can be raised again after the view is recreated.
 */
package com.obbedor.atriuummobileinterface;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbedor.atriuummobileinterface.CheckIn.CheckInHandler;
import com.obbedor.atriuummobileinterface.CheckIn.CheckInHandlerInterface;
import com.obbedor.atriuummobileinterface.CheckOut.CheckOutHandler;
import com.obbedor.atriuummobileinterface.CheckOut.CheckOutHandlerInterface;
import com.obbedor.atriuummobileinterface.Helpers.AMIsounds;
import com.obbedor.atriuummobileinterface.Helpers.CircListAdapter;
import com.obbedor.atriuummobileinterface.Helpers.TabEnums;
import com.obbedor.atriuummobileinterface.ItemReview.ItemReviewHandler;
import com.obbedor.atriuummobileinterface.ItemReview.ItemReviewHandlerInterface;
import com.obbedor.atriuummobileinterface.Resubmit.ResubmitHandler;
import com.obbedor.atriuummobileinterface.Resubmit.ResubmitHandlerInterface;
import com.obbedor.atriuummobileinterface.Resubmit.ResubmitParentInterface;
import com.obbedor.bsifragmentmodule.BSIFragment;
import com.obbedor.objectsmodule.ItemReviewObject;
import com.obbedor.objectsmodule.PatronObject;

import java.util.ArrayList;

/**
 * Acts as its own listener for list clicks, the resubmit button and the callbacks of all four
 * handlers, so each handler reports back here only after it has been given this fragment.
 */
public class CircStatusItemListFragment extends BSIFragment
        implements AbsListView.OnItemClickListener,
        View.OnClickListener,
        ResubmitHandlerInterface,
        CheckOutHandlerInterface,
        CheckInHandlerInterface,
        ItemReviewHandlerInterface {

    private static final String TAG = "CSILF";

    /**
     * Bundle keys for the state written in onSaveInstanceState and read back in onCreate; each key
     * must stay unique within the Bundle.
     */
    private static final String key_circItemObjects = "circItemObjects";
    private static final String key_isSuccessfulObjects = "isSuccessfulObjects";
    private static final String key_override_array_index = "key_override_array_index";
    private static final String key_override_objects = "key_override_objects";
    private static final String key_popup_header = "key_popup_header";
    private static final String key_popup_error = "key_popup_error";
    private static final String key_popupIsOverride = "key_popupIsOverride";
    private static final String key_showedOverridePopup = "key_showedOverridePopup";
    private static final String key_tempFailures = "key_tempFailures";
    private static final String key_tempSuccesses = "key_tempSuccesses";
    private static final String key_is_resubmitting = "key_is_resubmitting";
    private static final String key_action_type = "key_action_type";
    private static final String key_patron_object = "key_patron_object";


    /**
     * The fragment's ListView/GridView.
     */
    private AbsListView mListView;
    /**
     * The Adapter which will be used to populate the ListView/GridView with
     * Views.
     */
    private CircListAdapter mAdapter;

    /**
     * Items the list shows. On a fresh start this must be set through setCircItemObjects before
     * onCreate, because the adapter is built from it there. After a resubmit it is replaced by the
     * remaining failures.
     */
    private ArrayList<ItemReviewObject> circItemObjects;
    /**
     * True when the list holds successes; when false, the resubmit button is made visible.
     */
    private boolean isSuccessfulObjects;

    private ProgressBar resubmitIndicator;
    public ResubmitHandler resubmitHandler;

    public CheckOutHandler checkOutHandler;
    public CheckInHandler checkInHandler;

    /**
     * TabEnums.CHECK_OUT or TabEnums.CHECK_IN, matching actionType.
     */
    public Integer ourSpecificEnum;
    public String actionType;

    public PatronObject patronObject;

    /**
     * Position in override_objects of the item being prompted or retried; each result recorded by
     * add_success_object or add_complete_unsuccessful_object moves it on by one.
     */
    public int override_array_index;
    public ArrayList<ItemReviewObject> override_objects;
    /**
     * Results gathered during one resubmit pass. onClick starts them empty, resubmit_results
     * replaces them with the handler's lists, and override outcomes are then added to them.
     */
    public ArrayList<ItemReviewObject> tempFailures = new ArrayList<>();
    public ArrayList<ItemReviewObject> tempSuccesses = new ArrayList<>();

    /**
     * Text of the last alert, kept so onViewCreated can rebuild it; popup_header already carries
     * the barcode suffix added in alertCreator.
     */
    public String popup_header;
    public String popup_error;
    public boolean popupIsOverride = false;
    public boolean isResubmitting = false;
    public boolean showForTesting = false;
    private AlertDialog confirmDialog = null;

    public boolean showedOverridePopup = true; // false while a popup is pending; it is shown again when the view is recreated
    /**
     * Set in onDestroy; once true, alertCreator only shows a toast and builds no dialog.
     */
    public boolean isDestroyed = false;

    public void setmAdapter(CircListAdapter mAdapter) {
        this.mAdapter = mAdapter;
    }

    public ArrayList<ItemReviewObject> getCircItemObjects() {
        return circItemObjects;
    }

    public void setCircItemObjects(ArrayList<ItemReviewObject> circItemObjects) {
        this.circItemObjects = circItemObjects;
    }

    public boolean isSuccessfulObjects() {
        return isSuccessfulObjects;
    }

    public void setSuccessfulObjects(boolean successfulObjects) {
        isSuccessfulObjects = successfulObjects;
    }

    public ProgressBar getResubmitIndicator() {
        return resubmitIndicator;
    }

    private Button buttonResubmit;

    public Button getButtonResubmit() {
        return buttonResubmit;
    }

    public ItemReviewHandler itemReviewHandler;

    public ResubmitParentInterface resubmitParentInterface;

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Lists and the patron go in as parcelables, so ItemReviewObject and PatronObject must be
        // Parcelable for the round trip.
        outState.putParcelableArrayList(key_circItemObjects, circItemObjects);
        outState.putBoolean(key_isSuccessfulObjects, isSuccessfulObjects);
        outState.putInt(key_override_array_index, override_array_index);
        outState.putParcelableArrayList(key_override_objects, override_objects);
        outState.putString(key_popup_header, popup_header);
        outState.putString(key_popup_error, popup_error);
        outState.putBoolean(key_popupIsOverride, popupIsOverride);
        outState.putBoolean(key_showedOverridePopup, showedOverridePopup);
        outState.putParcelableArrayList(key_tempFailures, tempFailures);
        outState.putParcelableArrayList(key_tempSuccesses, tempSuccesses);
        outState.putBoolean(key_is_resubmitting, isResubmitting);
        outState.putString(key_action_type, actionType);
        outState.putParcelable(key_patron_object, patronObject);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh start derives actionType from ourSpecificEnum, so ourSpecificEnum must be
        // assigned before onCreate; if it is unset, getActionType yields an empty string and
        // neither handler below is built.
        if (savedInstanceState == null) {
            actionType = getActionType();
        } else {
            // After recreation each field comes back from the Bundle, including any pending prompt
            // and whether a resubmit was running.
            circItemObjects = savedInstanceState.getParcelableArrayList(key_circItemObjects);
            isSuccessfulObjects = savedInstanceState.getBoolean(key_isSuccessfulObjects);
            override_array_index = savedInstanceState.getInt(key_override_array_index);
            override_objects = savedInstanceState.getParcelableArrayList(key_override_objects);
            popup_header = savedInstanceState.getString(key_popup_header);
            popup_error = savedInstanceState.getString(key_popup_error);
            popupIsOverride = savedInstanceState.getBoolean(key_popupIsOverride);
            showedOverridePopup = savedInstanceState.getBoolean(key_showedOverridePopup);
            tempFailures = savedInstanceState.getParcelableArrayList(key_tempFailures);
            tempSuccesses = savedInstanceState.getParcelableArrayList(key_tempSuccesses);
            isResubmitting = savedInstanceState.getBoolean(key_is_resubmitting);
            actionType = savedInstanceState.getString(key_action_type);
            patronObject = savedInstanceState.getParcelable(key_patron_object);
        }

        // Rebuilds the enum from the string so the two agree after a restore, where only
        // actionType was saved.
        if ("circ_checkout".equals(actionType)) {
            ourSpecificEnum = TabEnums.CHECK_OUT;
        } else if ("circ_checkin".equals(actionType)) {
            ourSpecificEnum = TabEnums.CHECK_IN;
        }


        // Built before any view exists; onCreateView attaches it, and done_resubmitting swaps in a
        // new one.
        mAdapter = new CircListAdapter(getActivity(), circItemObjects);

        resubmitHandler = new ResubmitHandler(getActivity());

        // Only this tab's handler is created and the other stays null; alertCreator picks the
        // matching override method by actionType.
        if (ourSpecificEnum == TabEnums.CHECK_IN) {
            checkInHandler = new CheckInHandler(rootActivity);
        } else if (ourSpecificEnum == TabEnums.CHECK_OUT) {
            checkOutHandler = new CheckOutHandler(rootActivity);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_circitemlist_list, container, false);

        mListView = (AbsListView) view.findViewById(android.R.id.list);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(this);

        buttonResubmit = (Button) view.findViewById(R.id.button_resubmit);

        buttonResubmit.setOnClickListener(this);

        // Only a list of failures can be resubmitted.
        if (!isSuccessfulObjects) {
            showResubmit();
        }

        resubmitIndicator = (ProgressBar) view.findViewById(R.id.resubmit_indicator);

        // Reapplies the saved progress state; this has to come after both the button and the
        // indicator are found, since both methods touch them.
        if (isResubmitting) {
            startResubmitting();
        } else {
            stopResubmitting();
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Raises a prompt left pending, one that was due while the fragment was invisible or was
        // dismissed with the old view. An override prompt is rebuilt from the current override
        // object, any other prompt from the saved header and error.
        if (!showedOverridePopup) {
            alertCreator(popupIsOverride ? override_objects.get(override_array_index)
                    : new ItemReviewObject(popup_header, "", popup_error), popupIsOverride);
        }

    }

    @Override
    public void onDestroyView() {
        // A pending prompt goes with its view; onViewCreated raises it again.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Makes handler callbacks that arrive after this point show a toast instead of building a
        // dialog.
        isDestroyed = true;
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        super.onDestroy();
    }

    private void showResubmit() {
        buttonResubmit.setVisibility(View.VISIBLE);
    }

    /**
     * Shows progress and dims and disables the button, so no second resubmit can start while one
     * is running.
     */
    private void startResubmitting() {
        isResubmitting = true;
        resubmitIndicator.setVisibility(View.VISIBLE);
        buttonResubmit.setEnabled(false);
        buttonResubmit.setAlpha(.5f);
    }

    private void stopResubmitting() {
        isResubmitting = false;
        resubmitIndicator.setVisibility(View.GONE);
        buttonResubmit.setEnabled(true);
        buttonResubmit.setAlpha(1.0f);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Each row, on either tab, opens CheckInDetailsFragment for the clicked item, pushed under
        // this fragment's tab enum.
        CheckInDetailsFragment checkInDetailsFragment = new CheckInDetailsFragment();
        checkInDetailsFragment.itemReviewObject = circItemObjects.get(position);
        bsiFragmentInterface.addFragment(checkInDetailsFragment, ourSpecificEnum);
    }


    /**
     * The default content for this Fragment has a TextView that is shown when
     * the list is empty. If you would like to change the text, call this method
     * to supply the text it should use.
     */
    public void setEmptyText(CharSequence emptyText) {
        // Needs onCreateView to have run, since mListView is set there.
        View emptyView = mListView.getEmptyView();

        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(emptyText);
        }
    }

    @Override
    public void onClick(View v) {

        // Each resubmit starts from the first override with empty result lists, so results from an
        // earlier pass are not mixed in.
        override_array_index = 0;
        tempFailures = new ArrayList<>();
        tempSuccesses = new ArrayList<>();

        startResubmitting();

        resubmitHandler.resubmitHandlerInterface = this;
        // The action string is recomputed from ourSpecificEnum rather than read from actionType;
        // after onCreate the two agree.
        resubmitHandler.actionType = getActionType();
        // The whole shown list is sent, since the button is only made visible for a failure list.
        resubmitHandler.failures = circItemObjects;
        resubmitHandler.patronObject = patronObject;
        resubmitHandler.resubmit_failures();
    }

    /**
     * Maps ourSpecificEnum back to the action string. Any value other than the check out or check
     * in tab yields an empty string.
     */
    public String getActionType() {
        // For example, TabEnums.CHECK_OUT gives "circ_checkout"; an enum that matches neither
        // branch leaves the empty string.
        String actionType = "";
        if (ourSpecificEnum==TabEnums.CHECK_IN) {
            actionType = "circ_checkin";
        } else if (ourSpecificEnum==TabEnums.CHECK_OUT) {
            actionType = "circ_checkout";
        }
        return actionType;
    }

    @Override
    public void resubmit_connection_unsuccessful(String result, String error) {
        // The connection error is shown as a plain alert, not an override, and the spinner stops;
        // the result lists are left as they were.
        ItemReviewObject error_object = new ItemReviewObject(result, "", error);

        alertCreator(error_object, false);
        stopResubmitting();

    }

    // called by ResubmitHandler
    @Override
    public void resubmit_results(ArrayList<ItemReviewObject> successes, ArrayList<ItemReviewObject> failures, ArrayList<ItemReviewObject> overrides) {
        // The handler's successes and failures become the starting result lists; each override
        // outcome is later added to one of them.
        tempFailures = failures;
        tempSuccesses = successes;
        // Overrides are prompted one at a time from index 0; with none, the pass ends at once.
        if (overrides.size()>0) {
            override_objects = overrides;
            override_array_index = 0;

            create_override_alert();

        } else {
            done_resubmitting();
        }
    }

    public void alertCreator(ItemReviewObject override_object, boolean isOverride) {
        int messageResId;
        // After onDestroy no dialog is built, so only a toast appears and no prompt state is
        // recorded.
        if (isDestroyed) {
            messageResId = R.string.toast_resubmit_overrides_required;
            helperFunctions.createToast(rootActivity.getString(messageResId));
            return;
        }
        showForTesting = false;
        // The prompt is marked pending before anything is shown; only an answer to the override
        // prompt, or a plain alert being shown, marks it as shown.
        showedOverridePopup = false;
        popup_header = override_object.strings.get("title");
        // For example, a title with barcode "123" gets error_header_with_barcode formatted with
        // "123" appended to it; a missing or empty barcode leaves the title unchanged.
        if (override_object.strings.get("barcode")!=null && !override_object.strings.get("barcode").isEmpty()) {
            popup_header = popup_header + String.format(getResources().getString(R.string.error_header_with_barcode), override_object.strings.get("barcode"));
        }
        popup_error = override_object.strings.get("error");
        popupIsOverride = isOverride;

        // When the fragment is not visible, only a toast appears and showedOverridePopup stays
        // false, so onViewCreated raises the prompt later.
        if (weAreVisible) {
            if (isOverride) {
                showForTesting = true;
                DialogInterface.OnClickListener overrideListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showedOverridePopup = true;
                        // The retry is chosen by actionType. Its result comes back through the
                        // check out or check in callbacks below, and these move the index on.
                        if (actionType.equals("circ_checkout")) {
                            override_check_out_error();
                        } else {
                            override_check_in_error();
                        }
                    }
                };
                DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel() fires the OnCancelListener below, so the Cancel button ends in
                        // the same failure path as any other cancel.
                        dialog.cancel();
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        showedOverridePopup = true;
                        dialog.cancel();
                        // Reads the current override by index rather than the object passed in,
                        // and uses the saved popup_error as the failure message.
                        ItemReviewObject override_object = override_objects.get(override_array_index);
                        add_failure_object(override_object.strings.get("barcode"), popup_error);
                    }
                };

                // The dialog is kept so onDestroyView and onDestroy can dismiss it.
                confirmDialog = helperFunctions.createConfirm (popup_header, popup_error, rootActivity.getString(R.string.button_override), overrideListener, rootActivity.getString(R.string.button_cancel), cancelClickListener, cancelListener);

            } else {
                // the helper shows its alert again after recreation until it is closed
                showedOverridePopup = true;
                helperFunctions.createAlert(popup_header, popup_error);
            }
        } else {

            if (isOverride) {
                messageResId = R.string.toast_resubmit_overrides_required;
            } else {
                messageResId = R.string.toast_resubmit_unsuccessful;
            }

            helperFunctions.createToast(rootActivity.getString(messageResId));
        }
    }

    public void create_override_alert() {

        // Ends the pass once every override has an outcome. For example, with two overrides,
        // indexes 0 and 1 each raise a prompt and index 2 finishes.
        if (override_array_index>=override_objects.size()) {
            done_resubmitting();
        } else {
            alertCreator(override_objects.get(override_array_index), true);
        }

    }

    public void override_check_out_error() {

        // checkOutHandler exists only when ourSpecificEnum was TabEnums.CHECK_OUT in onCreate.
        ItemReviewObject override_object = override_objects.get(override_array_index);

        // For each retry the handler is set up again: this fragment as listener, override on, the
        // patron and the barcode, all before the request starts.
        checkOutHandler.setCheckOutHandlerInterface(this);
        checkOutHandler.setOverride(true);
        checkOutHandler.setPatronObject(patronObject);
        checkOutHandler.setBarcode(override_object.strings.get("barcode"));
        checkOutHandler.check_out_barcode();
    }

    public void override_check_in_error() {

        // checkInHandler exists only when ourSpecificEnum was TabEnums.CHECK_IN in onCreate.
        ItemReviewObject override_object = override_objects.get(override_array_index);

        // Check in takes no patron; the barcode goes straight into the call.
        checkInHandler.setCheckInHandlerInterface(this);
        checkInHandler.setOverride(true);
        checkInHandler.check_in_barcode(override_object.strings.get("barcode"));
    }

    protected void add_complete_unsuccessful_object(final String barcode, final String error, ItemReviewObject itemReviewObject) {
        // The looked-up item is relabelled with the circulation error header, its barcode and the
        // error, so the failure list shows why it failed.
        itemReviewObject.strings.put("title", rootActivity.getString(R.string.error_header_circulation));
        itemReviewObject.strings.put("barcode", barcode);
        itemReviewObject.strings.put("error", error);

        // Patron fields are added only when a patron is known.
        if (patronObject != null) {
            itemReviewObject.populatePatronFields(patronObject);
        }

        tempFailures.add(itemReviewObject);
        // Moving the index on and calling create_override_alert leads to the next override or ends
        // the pass.
        override_array_index++;
        create_override_alert();
    }

    public void add_failure_object(final String barcode, final String error) {

        // Each failure gets a new handler whose anonymous listener captures this barcode and error
        // and carries them into add_complete_unsuccessful_object. The shared itemReviewHandler
        // field and its listener are left for successes.
        ItemReviewHandler itemReviewHandler = new ItemReviewHandler(rootActivity);
        itemReviewHandler.setItemReviewHandlerInterface(new ItemReviewHandlerInterface() {
            @Override
            public void item_review_item_found(ItemReviewObject itemReviewObject) {
                add_complete_unsuccessful_object(barcode, error, itemReviewObject);
            }
        });
        itemReviewHandler.setBarcode(barcode);
        itemReviewHandler.review_barcode();
    }

    public void lookup_success_object (String barcode) {

        // Successes reuse one handler whose listener is this fragment, so the lookup returns
        // through item_review_item_found into add_success_object.
        if (itemReviewHandler == null) {
            itemReviewHandler = new ItemReviewHandler(rootActivity);
        }
        itemReviewHandler.setItemReviewHandlerInterface(this);
        itemReviewHandler.setBarcode(barcode);
        itemReviewHandler.review_barcode();

        if (getIsSoundEnabled()) {
            ((TabBarActivity)rootActivity).getAmiPlaySoundClass().execute(AMIsounds.SOUND_CHECK_OUT);
        }
    }

    public void add_success_object(ItemReviewObject itemReviewObject) {
        tempSuccesses.add(itemReviewObject);
        override_array_index++;
        create_override_alert();
    }

    public void done_resubmitting() {
        // The remaining failures become the shown list; successes leave it and go only to the
        // parent.
        circItemObjects = tempFailures;
        mAdapter = new CircListAdapter(rootActivity, tempFailures);

        // Without a view, as after the user left, onCreateView shows the new adapter later.
        View view = getView();
        if (view != null) {
            mListView = (AbsListView) view.findViewById(android.R.id.list);
            mListView.setAdapter(mAdapter);

            // An empty result gets an explicit empty view with its message, so the list shows text
            // instead of nothing.
            if (tempFailures.size()==0) {
                setEmptyText("No More Unsuccessful Items");
                TextView emptyText = (TextView) getView().findViewById(android.R.id.empty);
                emptyText.setText("No More Unsuccessful Items");
                mListView.setEmptyView(emptyText);
            }
        }

        // Runs after the list update and re-enables the button for another pass over the new
        // failures.
        stopResubmitting();

        updateParent();
    }

    public void updateParent() {
        // The parent is looked up once and kept. A previous fragment that does not implement
        // ResubmitParentInterface causes a ClassCastException that names it, and with no previous
        // fragment nothing is reported.
        Fragment parentFragment = bsiFragmentInterface.acquirePreviousFragment();
        if (resubmitParentInterface==null && parentFragment != null) {
            try {
                resubmitParentInterface = (ResubmitParentInterface) parentFragment;
            } catch (ClassCastException e) {
                throw new ClassCastException(parentFragment.toString() + " must implement ResubmitParentInterface");
            }
        }
        if (resubmitParentInterface != null) {
            resubmitParentInterface.resubmit_parent_update(tempSuccesses, tempFailures);
        }
    }

    /**
     * An optional override question during a retry is not prompted again; the item is counted as a
     * failure, with the question as its message.
     */
    @Override
    public void check_out_optional_override(String barcode, String question) {
        add_failure_object(barcode, question);
    }

    /**
     * The success string is used as the barcode and looked up before the item is recorded.
     */
    @Override
    public void check_out_successful(String success) {
        lookup_success_object(success);
    }

    @Override
    public void check_out_unsuccessful(String barcode, String error) {
        add_failure_object(barcode, error);
    }

    /**
     * A failed check-in retry is recorded like a failed check-out, after an item lookup.
     */
    @Override
    public void unsuccessful_check_in(String barcode, String error) {
        add_failure_object(barcode, error);
    }

    @Override
    public void successful_check_in(String success) {
        lookup_success_object(success);
    }

    /**
     * As with check out, an override question during a retry counts the item as a failure.
     */
    @Override
    public void override_check_in(String barcode, String question) {
        add_failure_object(barcode, question);
    }

    /**
     * Reached only through the shared itemReviewHandler, so each item found here is recorded as a
     * success.
     */
    @Override
    public void item_review_item_found(ItemReviewObject itemReviewObject) {
        add_success_object(itemReviewObject);
    }

}
