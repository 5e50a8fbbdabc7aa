/*
 * Takes barcodes from a text field or a hardware scanner, sends each to a check-in handler, and
 * keeps three lists of results: all rows, successes and failures. These lists drive a list view
 * and two count buttons. A submit goes through click_action and check_in to CheckInHandler, which
 * answers through successful_check_in, unsuccessful_check_in or override_check_in. Both success
 * and failure first run an item review, and the reviewed object is put at the front of the lists
 * in item_review_item_found or add_full_unsuccessful. The lists are carried across recreation in
 * the saved-instance bundle. Callbacks check isDestroyed and weAreVisible first, and show a toast
 * instead of touching views when either rules the view out.
 */
package com.obbedor.atriuummobileinterface;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import obbedor.settingshelpermodule.SettingsHelper;

import com.obbedor.atriuummobileinterface.CheckIn.CheckInHandler;
import com.obbedor.atriuummobileinterface.CheckIn.CheckInHandlerInterface;
import com.obbedor.atriuummobileinterface.EntityResponsibleFor.EntityResponsibleForHelper;
import com.obbedor.atriuummobileinterface.EntityResponsibleFor.EntityResponsibleForHelperInterface;
import com.obbedor.atriuummobileinterface.Helpers.AMIsounds;
import com.obbedor.atriuummobileinterface.Helpers.CircListAdapter;
import com.obbedor.atriuummobileinterface.Helpers.TabEnums;
import com.obbedor.atriuummobileinterface.ItemReview.ItemReviewHandler;
import com.obbedor.atriuummobileinterface.ItemReview.ItemReviewHandlerInterface;
import com.obbedor.atriuummobileinterface.Resubmit.ResubmitParentInterface;
import com.obbedor.atriuummobileinterface.Views.Entity_Responsible_For_Label_View;
import com.obbedor.helperfunctionsmodule.HelperFunctions;
import com.obbedor.honeywellscannerfragmentmodule.HoneywellScannerFragment;
import com.obbedor.objectsmodule.ItemReviewObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Acts as the callback target for the check-in handler, item review, list row clicks, the count
 * and entity buttons, resubmission from the failure list, and the entity-responsible-for helper.
 */
public class CheckInFragment extends HoneywellScannerFragment implements CheckInHandlerInterface, ItemReviewHandlerInterface, AdapterView.OnItemClickListener, View.OnClickListener, ResubmitParentInterface, EntityResponsibleForHelperInterface {
    private static final String TAG = "CheckInFragment";
    private CheckInHandler checkInHandler;
    private SettingsHelper settingsHelper;
    private ItemReviewHandler itemReviewHandler;
    private CircListAdapter mAdapter;
    /**
     * Every result, newest first, because each new row is inserted at index 0. The adapter is
     * built on this same list instance, so adding to it and then calling notifyDataSetChanged
     * updates the list on screen.
     */
    private ArrayList<ItemReviewObject> checkinItemObjects;
    /**
     * The success and failure lists share their objects with checkinItemObjects: one reviewed
     * object is added to the all-rows list and to exactly one of these two.
     */
    private ArrayList<ItemReviewObject> checkinSuccessItemObjects;
    private ArrayList<ItemReviewObject> checkinFailItemObjects;
    /**
     * Bundle keys used by onSaveInstanceState to write the three lists and by onCreate to read
     * them back.
     */
    private static final String key_checkinItemObjects = "checkinItemObjects";
    private static final String key_checkinSuccessItemObjects = "checkinSuccessItemObjects";
    private static final String key_checkinFailItemObjects = "checkinFailItemObjects";
    private Button button_num_successful_checkins;
    private Button button_num_unsuccessful_checkins;
    private Button button_entity_responsible_for;
    private String error_row_header;
    private EntityResponsibleForHelper entityResponsibleForHelper;
    private EditText barcode_edit;

    /**
     * showForTesting is true only after the override dialog has been built. showedOverridePopup is
     * false from the moment an override is requested until the user answers the dialog.
     */
    public boolean showForTesting = false;
    public boolean showOverridePopup = true;
    public boolean showedOverridePopup = true;
    /**
     * should_override is true only while the Override button re-runs check_in; it is reset
     * straight afterwards.
     */
    public boolean should_override = false;
    public String override_barcode;
    public String override_error;
    /**
     * Keeps the dialog returned by helperFunctions.createConfirm for the current override prompt.
     */
    private AlertDialog confirmDialog = null;
    /**
     * Set in onDestroy. Callbacks that arrive after that point show a toast instead of touching
     * views that no longer exist.
     */
    public boolean isDestroyed = false;

    /**
     * Fills the inherited submit_fields_list and view_id with the barcode field and this
     * fragment's layout.
     */
    public CheckInFragment() {
        super();
        submit_fields_list = Arrays.asList(R.id.edit_check_in);
        view_id = R.layout.fragment_check_in;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // The lists are written with putParcelableArrayList, so ItemReviewObject has to be
        // Parcelable. onCreate reads them back under the same keys.
        bundle.putParcelableArrayList(key_checkinItemObjects, checkinItemObjects);
        bundle.putParcelableArrayList(key_checkinSuccessItemObjects, checkinSuccessItemObjects);
        bundle.putParcelableArrayList(key_checkinFailItemObjects, checkinFailItemObjects);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources resources = rootActivity.getResources();
        error_row_header = resources.getString(R.string.error_header_circulation);

        // A fresh start gets empty lists. A recreated fragment takes back the saved lists, so the
        // rows and counts survive a rotation.
        if (savedInstanceState == null) {
            checkinItemObjects = new ArrayList<>();
            checkinSuccessItemObjects = new ArrayList<>();
            checkinFailItemObjects = new ArrayList<>();
        }
        else {
            checkinItemObjects = savedInstanceState.getParcelableArrayList(key_checkinItemObjects);
            checkinSuccessItemObjects = savedInstanceState.getParcelableArrayList(key_checkinSuccessItemObjects);
            checkinFailItemObjects = savedInstanceState.getParcelableArrayList(key_checkinFailItemObjects);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_check_in, container, false);

        AbsListView mListView = (AbsListView) view.findViewById(R.id.checkin_listing_table);
        mListView.setOnItemClickListener(this);
        // Gives the adapter the same list instance that the callbacks add to. That is why
        // notifyDataSetChanged alone is enough to show new rows.
        mAdapter = new CircListAdapter(rootActivity, checkinItemObjects);
        mListView.setAdapter(mAdapter);

        button_num_successful_checkins = (Button) view.findViewById(R.id.successful_count_button);
        button_num_unsuccessful_checkins = (Button) view.findViewById(R.id.unsuccessful_count_button);
        button_num_successful_checkins.setOnClickListener(this);
        button_num_unsuccessful_checkins.setOnClickListener(this);

        button_entity_responsible_for = (Button) view.findViewById(R.id.entity_responsible_for_button);
        button_entity_responsible_for.setOnClickListener(this);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){

        // entityResponsibleForHelper is created in onViewCreated or supplied through its setter,
        // so it must exist before the menu is built.
        if (entityResponsibleForHelper.entityResponsibleForRequired()) {
            menu.add(rootActivity.getString(R.string.entity_responsible_for_tracking));
        }

        super.onCreateOptionsMenu(menu, inflater);
        checkForScanButtonPermissions(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String option_title =  item.getTitle().toString();

        // The entity item was added by title with no id, so a selected item is matched by
        // comparing its title string.
        if(option_title.equals(rootActivity.getString(R.string.entity_responsible_for_tracking)))
            show_entity_responsible_for_selector();

        // The scan item reports itself as not handled when the helper says it should be disabled.
        // Every other item falls through to the base class.
        return entityResponsibleForHelper.entityResponsibleForShouldDisableButton(
                        option_title,
                        rootActivity.getString(R.string.label_scan_barcode))
                ? false : super.onOptionsItemSelected(item);
    }

    /**
     * Finds the scan menu item and hides and disables it when the can_check_in setting is off. A
     * menu without the item is left as it is.
     */
    public void checkForScanButtonPermissions(Menu menu) {
        scanning_button = menu.findItem(R.id.button_menu_scan_button);

        if (scanning_button != null) {
            if (!canCheckIn()) {
                scanning_button.setVisible(false);
                scanning_button.setEnabled(false);
            }
        }
    }


    @Override
    public void onDestroy() {
        // The flag is set before super.onDestroy, so callbacks still pending from a check-in go
        // down their toast branch.
        isDestroyed = true;
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position indexes checkinItemObjects, the list the adapter shows, and that
        // row's object is handed to the details screen on the check-in tab.
        CheckInDetailsFragment checkInDetailsFragment = new CheckInDetailsFragment();
        checkInDetailsFragment.itemReviewObject = checkinItemObjects.get(position);
        bsiFragmentInterface.addFragment(checkInDetailsFragment, TabEnums.CHECK_IN);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These helpers are created unconditionally here, which replaces anything given earlier
        // through setSettingsHelper or setEntityResponsibleForHelper.
        settingsHelper = new SettingsHelper(rootActivity);
        entityResponsibleForHelper = new EntityResponsibleForHelper(rootActivity);
        entityResponsibleForHelper.setEntityResponsibleForHelperInterface(this);
        barcode_edit = (EditText) rootActivity.findViewById(R.id.edit_check_in);

        // The barcode field gets focus on a fresh start, or on a restore when Bluetooth is
        // enabled.
        if (savedInstanceState == null || getIsBluetoothEnabled()) {
            barcode_edit.requestFocus();
        }

        setSuccessfulText();
        setUnsuccessfulText();
        // Restored rows switch straight to the list view. With no rows, the can or cannot check-in
        // view is chosen from the setting.
        if (checkinItemObjects.size() > 0) {
            showListView();
        }
        else {
            showPrimaryView();
        }
        setListVisibility();


        Log.i(TAG, "checking for entity");
        // The helper has already been given this fragment as its interface, so this call must come
        // after setEntityResponsibleForHelperInterface.
        entityResponsibleForHelper.check_for_entity();

    }

    @Override
    public void onResumeScannerFragment() {
        super.onResumeScannerFragment();
        // A barcode captured while the fragment was paused is submitted on resume. It is then
        // cleared so a later resume does not submit it again.
        if(scanned_barcode != null) {
            barcode_edit.setText(scanned_barcode);
            click_action(barcode_edit.getId());
            scanned_barcode = null;
        }
    }

    /**
     * These setters let a caller supply collaborators. checkInHandler and itemReviewHandler are
     * created on first use only when they are still null, so injected ones are kept.
     */
    public void setSettingsHelper(SettingsHelper in_helper) {
        settingsHelper = in_helper;
    }

    public void setCheckInHandler(CheckInHandler in_handler) {
        checkInHandler = in_handler;
    }

    public EditText getEditCheckIn() {
        return (EditText) rootActivity.findViewById(R.id.edit_check_in);
    }

    public ProgressBar getEditCheckInProgress() {
        return (ProgressBar) rootActivity.findViewById(R.id.edit_check_in_indicator);
    }

    public ArrayList<ItemReviewObject> getCheckinItemObjects() {
        return checkinItemObjects;
    }

    public void setCheckinItemObjects(ArrayList<ItemReviewObject> checkinItemObjects) {
        this.checkinItemObjects = checkinItemObjects;
    }

    /**
     * Counts through the adapter, so it reflects the rows the list view currently holds.
     */
    public int getListingViewCount() {
        return mAdapter.getCount();
    }

    public void setmAdapter(CircListAdapter mAdapter) {
        this.mAdapter = mAdapter;
    }

    public void setItemReviewHandler(ItemReviewHandler itemReviewHandler) {
        this.itemReviewHandler = itemReviewHandler;
    }

    public void setEntityResponsibleForHelper(EntityResponsibleForHelper entityResponsibleForHelper) {
        this.entityResponsibleForHelper = entityResponsibleForHelper;
    }

    @Override
    public void setHelperFunctions(HelperFunctions helperFunctions) {
        this.helperFunctions = helperFunctions;
    }

    public void setCheckinFailItemObjects(ArrayList<ItemReviewObject> checkinFailItemObjects) {
        this.checkinFailItemObjects = checkinFailItemObjects;
    }

    public ArrayList<ItemReviewObject> getCheckinFailItemObjects() {
        return checkinFailItemObjects;
    }

    public void setCheckinSuccessItemObjects(ArrayList<ItemReviewObject> checkinSuccessItemObjects) {
        this.checkinSuccessItemObjects = checkinSuccessItemObjects;
    }

    public ArrayList<ItemReviewObject> getCheckinSuccessItemObjects() {
        return checkinSuccessItemObjects;
    }

    /**
     * Undoes disable_check_in by enabling the field at full opacity and hiding the spinner. The
     * isDestroyed check skips this when the views are gone.
     */
    public void enable_check_in() {

        if (!isDestroyed) {
            EditText edit_check_in = getEditCheckIn();
            edit_check_in.setEnabled(true);
            edit_check_in.setAlpha(1.0f);
            getEditCheckInProgress().setVisibility(View.GONE);
        }
    }

    public void disable_check_in() {
        if (!isDestroyed) {
            EditText edit_check_in = getEditCheckIn();
            edit_check_in.setEnabled(false);
            edit_check_in.setAlpha(0.5f);
            ProgressBar edit_check_in_indicator = getEditCheckInProgress();
            edit_check_in_indicator.setVisibility(View.VISIBLE);
        }
    }

    public void clear_check_in() {
        getEditCheckIn().setText("");
    }

    /**
     * Reads the can_check_in setting. This decides the primary view, the scan menu item, scanner
     * messages and key handling.
     */
    public Boolean canCheckIn() {
        return settingsHelper.getBoolSetting("can_check_in");
    }

    public void showPrimaryView() {
        if (canCheckIn()) {
            rootActivity.findViewById(R.id.view_can_check_in).setVisibility(View.VISIBLE);
            rootActivity.findViewById(R.id.view_cannot_check_in).setVisibility(View.GONE);
        }
        else {
            rootActivity.findViewById(R.id.view_can_check_in).setVisibility(View.GONE);
            rootActivity.findViewById(R.id.view_cannot_check_in).setVisibility(View.VISIBLE);
        }
    }

    public void setListVisibility() {
        // The check-in list is hidden in landscape and shown in portrait.
        rootActivity.findViewById(R.id.checkin_listing_table).setVisibility(helperFunctions.isLandscape() ? View.GONE : View.VISIBLE);
    }

    public void showListView() {
        rootActivity.findViewById(R.id.view_can_check_in).setVisibility(View.VISIBLE);
        rootActivity.findViewById(R.id.check_in_list).setVisibility(View.VISIBLE);
        rootActivity.findViewById(R.id.view_cannot_check_in).setVisibility(View.GONE);
    }

    /**
     * Example: two successes give "Successful (2)", an enabled button and alpha 1.0. No successes
     * give "Successful (0)", a disabled button and alpha 0.5.
     */
    public void setSuccessfulText() {
        final String successString = "Successful (" + Integer.toString(checkinSuccessItemObjects.size()) + ")";
        button_num_successful_checkins.setText(successString);
        boolean has_successful = checkinSuccessItemObjects.size() > 0;
        button_num_successful_checkins.setEnabled(has_successful);
        button_num_successful_checkins.setAlpha(has_successful ? 1.0f : 0.5f);
    }

    public void setUnsuccessfulText() {
        final String unsuccessString = "Unsuccessful (" + Integer.toString(checkinFailItemObjects.size()) + ")";
        button_num_unsuccessful_checkins.setText(unsuccessString);
        boolean has_unsuccessful = checkinFailItemObjects.size() > 0;
        button_num_unsuccessful_checkins.setEnabled(has_unsuccessful);
        button_num_unsuccessful_checkins.setAlpha(has_unsuccessful ? 1.0f : 0.5f);
    }

    /**
     * Refreshes only the count button for the list that just grew.
     */
    public void updateCheckinButtons(boolean successful) {

       if (successful) {
           setSuccessfulText();
       }
        else {
           setUnsuccessfulText();
       }
    }

    @Override
    public void click_action(Integer field_id) {
        String barcode_value = getCheckInValue();
        // An empty field does nothing. Otherwise the base action runs, then check_in reads the
        // field, and only after that is the field cleared, because check_in needs the text still
        // in it.
        if (!(barcode_value == null || barcode_value.isEmpty())) {
            super.click_action(field_id);
            check_in();
            clear_check_in();
        }
    }

    public String getCheckInValue() {
        EditText check_in_field = (EditText) rootActivity.findViewById(R.id.edit_check_in);
        return check_in_field.getText().toString();
    }

    /**
     * The field is disabled and the spinner shown before the barcode is sent.
     * item_review_item_found or add_full_unsuccessful turn it back on when the view is visible.
     */
    public void check_in() {
        disable_check_in();
        String checkinValue = getCheckInValue();
        if (!(checkinValue == null || checkinValue.isEmpty())) {
            if (checkInHandler == null) {
                checkInHandler = new CheckInHandler(rootActivity);
            }
            // The interface and override flag are set on every call because the handler may have
            // been injected or reused. The override flag is passed through each time.
            checkInHandler.setCheckInHandlerInterface(this);
            checkInHandler.setOverride(should_override);
            checkInHandler.check_in_barcode(getCheckInValue());
        }

    }

    /**
     * A successful check-in is not listed straight away. The barcode is sent for item review, and
     * the row is added in item_review_item_found. The check in sound marks success here; the
     * failure sound marks failure in add_full_unsuccessful.
     */
    @Override
    public void successful_check_in(String barcode) {

        // After destroy there is no view to add a row to, so only a toast is shown and no item
        // review is started.
        if (isDestroyed) {
            helperFunctions.createToast(rootActivity.getString(R.string.toast_check_in_successful));
        }
        else {
            if (itemReviewHandler == null) {
                itemReviewHandler = new ItemReviewHandler(rootActivity);
            }
            itemReviewHandler.setItemReviewHandlerInterface(this);
            itemReviewHandler.setBarcode(barcode);
            itemReviewHandler.review_barcode();
            if(getIsSoundEnabled())
                ((TabBarActivity)rootActivity).getAmiPlaySoundClass().execute(AMIsounds.SOUND_CHECK_IN);
        }
    }

    /**
     * Marks the reviewed object as failed and stores its barcode and error in its strings map. It
     * then puts the object at the front of both the all-rows list and the failure list.
     */
    protected void add_full_unsuccessful(String barcode, String error_body, ItemReviewObject itemReviewObject) {
        itemReviewObject.setUnsuccessful(true);
        itemReviewObject.strings.put("barcode", barcode);
        itemReviewObject.strings.put("error", error_body);
        checkinItemObjects.add(0, itemReviewObject);
        checkinFailItemObjects.add(0, itemReviewObject);

        // When the fragment is not visible the rows are still added, but only a toast is shown:
        // the field is not re-enabled and no sound plays.
        if (weAreVisible) {
            updateCheckinButtons(false);

            // Scrolls back to the top only once there are more than three rows. New rows sit at
            // index 0.
            if (checkinItemObjects.size() > 3) {
                ListView listView = (ListView) rootActivity.findViewById(R.id.checkin_listing_table);
                listView.smoothScrollToPosition(0);
            }

            mAdapter.notifyDataSetChanged();
            showListView();
            enable_check_in();
            clear_check_in();
            if(getIsSoundEnabled())
                ((TabBarActivity)rootActivity).getAmiPlaySoundClass().execute(AMIsounds.SOUND_FAILURE);
            return;
        }
        else {
            helperFunctions.createToast(rootActivity.getString(R.string.toast_check_in_unsuccessful));
        }
    }

    @Override
    public void unsuccessful_check_in(final String barcode, final String error) {
        if (isDestroyed) {
            helperFunctions.createToast(rootActivity.getString(R.string.toast_check_in_unsuccessful));
        }
        else {
            // A separate ItemReviewHandler is used with its own callback, so the reviewed object
            // goes to add_full_unsuccessful and not to this fragment's item_review_item_found.
            // That keeps failures out of the success list.
            ItemReviewObject itemReviewObject = new ItemReviewObject(error_row_header, barcode, error);
            itemReviewObject.strings.put("barcode", barcode);

            ItemReviewHandler handler = new ItemReviewHandler(rootActivity);
            handler.setBarcode(barcode);
            handler.setItemReviewHandlerInterface(new ItemReviewHandlerInterface() {
                @Override
                public void item_review_item_found(ItemReviewObject newItemReviewObject) {
                   add_full_unsuccessful(barcode, error, newItemReviewObject);
                }
            });
            handler.review_barcode();
        }

    }

    /**
     * Stores the barcode and error first. After destroy it shows a toast; while visible it asks
     * for confirmation; otherwise it shows a toast saying an override is needed, and no row is
     * added.
     */
    @Override
    public void override_check_in(final String barcode, final String error) {
        showForTesting = false;
        showedOverridePopup = false;
        override_barcode = barcode;
        override_error = error;

        if (isDestroyed) {
            helperFunctions.createToast(rootActivity.getString(R.string.toast_check_in_unsuccessful));
        } else if(weAreVisible) {
            showForTesting = true;
            DialogInterface.OnClickListener overrideListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Choosing Override puts the barcode back in the field and runs check_in()
                    // again with should_override, which passes the flag to the handler for this
                    // check-in only.
                    showedOverridePopup = true;
                    should_override = true;
                    barcode_edit.setText(barcode);
                    check_in();
                    // check_in hands the flag to the handler before it returns, so the flag can be
                    // reset here and later scans go without override.
                    should_override = false;
                }
            };
            // Cancel and dismissing the dialog both record the barcode as a failed check-in
            // through unsuccessful_check_in.
            DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showedOverridePopup = true;
                    unsuccessful_check_in(barcode, error);
                }
            };
            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    showedOverridePopup = true;
                    unsuccessful_check_in(barcode, error);
                }
            };
            confirmDialog = helperFunctions.createConfirm("Override Error?", error, "Override", overrideListener, "Cancel", cancelClickListener, cancelListener);
        }
        else {
            helperFunctions.createToast(rootActivity.getString(R.string.toast_check_in_override_needed));
        }

    }

    /**
     * Called when the item review started by successful_check_in finishes. Example: with all-rows
     * [A, B], a new C gives [C, A, B], and C also goes to the front of the success list.
     */
    @Override
    public void item_review_item_found(ItemReviewObject itemReviewObject) {

        if (isDestroyed) {
            helperFunctions.createToast(rootActivity.getString(R.string.toast_check_in_successful));
        } else {
            checkinItemObjects.add(0, itemReviewObject);
            checkinSuccessItemObjects.add(0, itemReviewObject);

            if (weAreVisible) {
                updateCheckinButtons(true);

                if (checkinItemObjects.size() > 3 && weAreVisible) {
                    ListView listView = (ListView) rootActivity.findViewById(R.id.checkin_listing_table);
                    listView.smoothScrollToPosition(0);
                }

                mAdapter.notifyDataSetChanged();
                showListView();
                enable_check_in();
                clear_check_in();
                // When visible, the success count button, list, field and spinner are refreshed.
                // When hidden, the row is still stored and a toast is shown.
                return;
            } else {
                helperFunctions.createToast(rootActivity.getString(R.string.toast_check_in_successful));
            }
        }

    }

    @Override
    public void onClick(View v) {
        // The failure list is the only one given resubmitParentInterface, so results resubmitted
        // from it come back through resubmit_parent_update.
        CircStatusItemListFragment circStatusItemListFragment = new CircStatusItemListFragment();
        circStatusItemListFragment.ourSpecificEnum = TabEnums.CHECK_IN;
        switch(v.getId()) {
            case R.id.successful_count_button:
                circStatusItemListFragment.fragmentHeader = "Successful Check Ins";
                circStatusItemListFragment.setSuccessfulObjects(true);
                circStatusItemListFragment.setCircItemObjects(checkinSuccessItemObjects);
                bsiFragmentInterface.addFragment(circStatusItemListFragment, TabEnums.CHECK_IN);
                break;
            case R.id.unsuccessful_count_button:
                circStatusItemListFragment.fragmentHeader = "Unsuccessful Check Ins";
                circStatusItemListFragment.setSuccessfulObjects(false);
                circStatusItemListFragment.setCircItemObjects(checkinFailItemObjects);
                circStatusItemListFragment.resubmitParentInterface = this;
                bsiFragmentInterface.addFragment(circStatusItemListFragment, TabEnums.CHECK_IN);
                break;
            case R.id.entity_responsible_for_button:
                show_entity_responsible_for_selector();
                break;
        }
    }

    /**
     * The failure list is replaced by the new failures. New successes go in front of the existing
     * ones, and the all-rows list is rebuilt as failures followed by successes. A null argument
     * counts as empty.
     */
    @Override
    public void resubmit_parent_update(ArrayList<ItemReviewObject> newSuccessfulList,
                                       ArrayList<ItemReviewObject> newUnSuccessfulList){

        final ArrayList<ItemReviewObject> tempUnSuccess = new ArrayList<ItemReviewObject>();

        if(newUnSuccessfulList != null)
            tempUnSuccess.addAll(newUnSuccessfulList);

        checkinFailItemObjects = tempUnSuccess;

        final ArrayList<ItemReviewObject> tempSuccess = new ArrayList<ItemReviewObject>();

        if(newSuccessfulList != null)
            tempSuccess.addAll(newSuccessfulList);

        // Example: successes [S1] and failures [F1, F2], with a resubmit returning successes [F1]
        // and failures [F2], give failures [F2], successes [F1, S1] and all rows [F2, F1, S1].
        tempSuccess.addAll(checkinSuccessItemObjects);

        checkinSuccessItemObjects = tempSuccess;


        ArrayList<ItemReviewObject> tempCheckinObjects = new ArrayList<>();
        tempCheckinObjects.addAll(checkinFailItemObjects);
        tempCheckinObjects.addAll(checkinSuccessItemObjects);

        checkinItemObjects = tempCheckinObjects;


   }


    @Override
    public boolean myHandleMessage(String barcodeText)
    {
        // A scanned barcode is submitted only when check-in is allowed. scanned_barcode is cleared
        // so onResumeScannerFragment does not submit it again. The base class always supplies the
        // return value.
        if (barcodeText != null && canCheckIn()) {
            barcode_edit.setText(barcodeText);
            click_action(barcode_edit.getId());
            scanned_barcode = null;
        }

        return super.myHandleMessage(barcodeText);
    }

    @Override
    public boolean myOnKeyDown(int keyCode, KeyEvent event){

        // When check-in is not allowed, key presses are reported as not handled and never reach
        // the base scanner handling.
        if(canCheckIn()){
            return super.myOnKeyDown(keyCode, event);
        }

        return false;
    }

    @Override
    public boolean myOnKeyUp(int keyCode, KeyEvent event){

        if(canCheckIn()){
            return super.myOnKeyUp(keyCode, event);
        }

        return false;
    }

    @Override
    public void entity_responsible_for_show_labels(){
        // Shows the entity-responsible-for label with the entity name taken from the helper.
        Entity_Responsible_For_Label_View erf_labels = (Entity_Responsible_For_Label_View) getActivity().findViewById(
                R.id.check_in_entity_responsible_for_label
        );
        erf_labels.setButtonText(entityResponsibleForHelper.getEntityName());
        erf_labels.setVisibility(View.VISIBLE);
    }

    @Override
    public void entity_responsible_for_show_alert(){
        // Disables and dims the barcode field and brings the entity alert to the front, so nothing
        // can be scanned until an entity is chosen.
        barcode_edit.setEnabled(false);
        barcode_edit.setAlpha(0.5f);
        View entity_responsible_for_alert = getActivity().findViewById(R.id.check_in_entity_responsible_for_alert);
        entity_responsible_for_alert.setVisibility(View.VISIBLE);
        entity_responsible_for_alert.bringToFront();
    }

    /**
     * Opens the entity selector on the check-in tab. Both the menu item and the entity button lead
     * here.
     */
    public void show_entity_responsible_for_selector(){
        EntityResponsibleForFragment entityResponsibleForFragment = new EntityResponsibleForFragment();
        bsiFragmentInterface.addFragment(entityResponsibleForFragment, TabEnums.CHECK_IN);
    }

}
