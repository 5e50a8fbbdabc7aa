/*
 * Runs the check-out screen, where item barcodes are checked out to one patron and sorted into
 * successful and unsuccessful lists. A barcode arrives by typing, by the Honeywell scanner or
 * through myHandleMessage, and goes through click_action to check_out, which locks the input and
 * asks CheckOutHandler to do the check-out. The handler answers through one of three callbacks:
 * success, failure, or an error that staff may override. Success and failure each run an
 * ItemReviewHandler lookup, whose result is put at the front of the combined list and of its own
 * list. The patron, the three lists and any pending override prompt are kept in the saved-state
 * Bundle, so they survive rotation.
 */
package com.obbedor.atriuummobileinterface;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.obbedor.atriuummobileinterface.CheckOut.CheckOutHandler;
import com.obbedor.atriuummobileinterface.CheckOut.CheckOutHandlerInterface;
import com.obbedor.atriuummobileinterface.EntityResponsibleFor.EntityResponsibleForHelper;
import com.obbedor.atriuummobileinterface.EntityResponsibleFor.EntityResponsibleForHelperInterface;
import com.obbedor.atriuummobileinterface.Helpers.AMIsounds;
import com.obbedor.atriuummobileinterface.Helpers.CircListAdapter;
import com.obbedor.atriuummobileinterface.Helpers.TabEnums;
import com.obbedor.atriuummobileinterface.ItemReview.ItemReviewHandler;
import com.obbedor.atriuummobileinterface.ItemReview.ItemReviewHandlerInterface;
import com.obbedor.atriuummobileinterface.PatronLookup.PatronLookupByBarcodeHandler;
import com.obbedor.atriuummobileinterface.PatronLookup.PatronLookupHandlerInterface;
import com.obbedor.atriuummobileinterface.Resubmit.ResubmitParentInterface;
import com.obbedor.atriuummobileinterface.Views.Entity_Responsible_For_Label_View;
import com.obbedor.honeywellscannerfragmentmodule.HoneywellScannerFragment;
import com.obbedor.objectsmodule.ItemReviewObject;
import com.obbedor.objectsmodule.PatronObject;

import java.util.ArrayList;
import java.util.Arrays;

// the screen for the main check out
public class CheckOutFragment extends HoneywellScannerFragment implements View.OnClickListener, CheckOutHandlerInterface, ItemReviewHandlerInterface, AdapterView.OnItemClickListener, PatronLookupHandlerInterface, ResubmitParentInterface, EntityResponsibleForHelperInterface {

    private static final String TAG = "CheckOutFragment";

    /**
     * Bundle keys used by saveInstanceState and restoreInstanceState; the two methods must use the
     * same key for each value.
     */
    private static final String key_patron_object = "key_patron_object";
    private static final String key_checkout_item_objects = "key_checkout_item_objects";
    private static final String key_checkout_success_item_objects = "key_checkout_success_item_objects";
    private static final String key_checkout_fail_item_objects = "key_checkout_fail_item_objects";
    private static final String key_override_barcode = "key_override_barcode";
    private static final String key_override_error = "key_override_error";
    private static final String key_showedOverridePopup = "key_showedOverridePopup";

    /**
     * Barcode and error of the override prompt now open or waiting to be shown; saved so
     * showOptionalPopup can rebuild the prompt after the view is recreated.
     */
    public String override_barcode;
    public String override_error;

    private EditText barcode_edit;
    private PatronObject patronObject;

    private CheckOutHandler checkOutHandler;
    private ItemReviewHandler itemReviewHandler;

    /**
     * The combined list, newest first, shared by reference with circListAdapter. Every entry is
     * also in exactly one of the two lists below.
     */
    private ArrayList<ItemReviewObject> checkoutItemObjects;
    private ArrayList<ItemReviewObject> checkoutSuccessItemObjects;
    private ArrayList<ItemReviewObject> checkoutFailItemObjects;

    private Button button_successful;
    private Button button_unsuccessful;
    private Button entity_responsible_for;
    private CircListAdapter circListAdapter;

    private PatronLookupByBarcodeHandler patronLookupByBarcodeHandler;
    private CircStatusItemListFragment circStatusItemListFragment;
    private EntityResponsibleForHelper entityResponsibleForHelper;

    /**
     * Set true only when the override dialog is actually built, and reset to false at the start of
     * each override callback.
     */
    public boolean showForTesting = false;

    public boolean showOverridePopup = true;
    /**
     * False only while an override prompt has not been answered. check_out_optional_override
     * clears it, and each dialog choice or showOptionalPopup sets it again.
     */
    public boolean showedOverridePopup = true;

    private AlertDialog confirmDialog = null;

    /**
     * Set in onDestroy; handler callbacks that arrive later only show a toast and leave views and
     * lists alone.
     */
    public boolean isDestroyed = false;

    public void setPatronObject(PatronObject patronObject) {
        this.patronObject = patronObject;
    }

    public PatronObject getPatronObject() {
        return this.patronObject;
    }

    public void setSettingsHelper(SettingsHelper settingsHelper) {
        this.settingsHelper = settingsHelper;
    }

    public void setCheckOutHandler(CheckOutHandler checkOutHandler) {
        this.checkOutHandler = checkOutHandler;
    }

    public void setItemReviewHandler(ItemReviewHandler itemReviewHandler) {
        this.itemReviewHandler = itemReviewHandler;
    }

    /**
     * Looked up through the activity each time, so it returns null once the layout is gone;
     * enableCheckOut and disableCheckOut check for that.
     */
    public EditText getEditCheckOut() { return (EditText) getActivity().findViewById(R.id.edit_check_out); }

    public ProgressBar getEditCheckOutProgress() { return (ProgressBar) getActivity().findViewById(R.id.edit_check_out_indicator); }

    public ArrayList<ItemReviewObject> getCheckoutItemObjects() {
        return checkoutItemObjects;
    }

    public void setCheckoutItemObjects(ArrayList<ItemReviewObject> checkoutItemObjects) {
        this.checkoutItemObjects = checkoutItemObjects;
    }

    public ArrayList<ItemReviewObject> getCheckoutSuccessItemObjects() {
        return checkoutSuccessItemObjects;
    }

    public void setCheckoutSuccessItemObjects(ArrayList<ItemReviewObject> checkoutSuccessItemObjects) {
        this.checkoutSuccessItemObjects = checkoutSuccessItemObjects;
    }

    public ArrayList<ItemReviewObject> getCheckoutFailItemObjects() {
        return checkoutFailItemObjects;
    }

    public void setCheckoutFailItemObjects(ArrayList<ItemReviewObject> checkoutFailItemObjects) {
        this.checkoutFailItemObjects = checkoutFailItemObjects;
    }

    public void setCircListAdapter(CircListAdapter circListAdapter) {
        this.circListAdapter = circListAdapter;
    }

    public void setPatronLookupByBarcodeHandler(PatronLookupByBarcodeHandler patronLookupByBarcodeHandler) {
        this.patronLookupByBarcodeHandler = patronLookupByBarcodeHandler;
    }

    public CircStatusItemListFragment getCircStatusItemListFragment() {
        return circStatusItemListFragment;
    }

    public void setEntityResponsibleForHelper(EntityResponsibleForHelper entityResponsibleForHelper) {
        this.entityResponsibleForHelper = entityResponsibleForHelper;
    }

    @Override
    public void onSaveInstanceState(Bundle outgoingState) {
        super.onSaveInstanceState(outgoingState);
        saveInstanceState(outgoingState);
    }

    /**
     * Writes the patron, the three lists and the pending-override state; restoreInstanceState
     * reads them back under the same keys.
     */
    public void saveInstanceState(Bundle outgoingState) {
        outgoingState.putParcelable(key_patron_object, patronObject);
        outgoingState.putParcelableArrayList(key_checkout_item_objects, checkoutItemObjects);
        outgoingState.putParcelableArrayList(key_checkout_success_item_objects, checkoutSuccessItemObjects);
        outgoingState.putParcelableArrayList(key_checkout_fail_item_objects, checkoutFailItemObjects);
        outgoingState.putBoolean(key_showedOverridePopup, showedOverridePopup);
        outgoingState.putString(key_override_barcode, override_barcode);
        outgoingState.putString(key_override_error, override_error);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so the lists exist when the adapter is built on
        // checkoutItemObjects.
        restoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // A pending prompt goes with its view; showOptionalPopup raises it again.
        if(confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Set before the dialog is dismissed, so callbacks that finish after this point take their
        // toast-only branches.
        isDestroyed = true;

        if(confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }

        super.onDestroy();
    }

    /**
     * With no saved state this starts empty lists with no pending override and keeps any patron
     * set through setPatronObject. With saved state it replaces the lists, the patron and the
     * override fields with the saved values.
     */
    public void restoreInstanceState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            checkoutItemObjects = new ArrayList<>();
            checkoutSuccessItemObjects = new ArrayList<>();
            checkoutFailItemObjects = new ArrayList<>();

            showedOverridePopup = true;
            override_barcode = "";
            override_error = "";
        } else {
            checkoutItemObjects = savedInstanceState.getParcelableArrayList(key_checkout_item_objects);
            checkoutSuccessItemObjects = savedInstanceState.getParcelableArrayList(key_checkout_success_item_objects);
            checkoutFailItemObjects = savedInstanceState.getParcelableArrayList(key_checkout_fail_item_objects);
            patronObject = savedInstanceState.getParcelable(key_patron_object);

            showedOverridePopup = savedInstanceState.getBoolean(key_showedOverridePopup);
            override_barcode = savedInstanceState.getString(key_override_barcode);
            override_error = savedInstanceState.getString(key_override_error);
        }
    }

    {
        // Fields that the base scanner fragment uses: the input whose submit calls click_action,
        // and the layout for this screen.
        submit_fields_list = Arrays.asList(R.id.edit_check_out);
        view_id = R.layout.fragment_check_out;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_check_out, container, false);

        // Reuses a handler passed in through setPatronLookupByBarcodeHandler and creates one only
        // when none was given.
        if (patronLookupByBarcodeHandler == null) {
            patronLookupByBarcodeHandler = new PatronLookupByBarcodeHandler(getActivity());
        }

        AbsListView checkoutListView = (AbsListView) view.findViewById(R.id.can_check_out_list);
        checkoutListView.setOnItemClickListener(this);

        // The adapter holds the checkoutItemObjects reference as it is now; items added in place
        // at index 0 appear after notifyDataSetChanged.
        circListAdapter = new CircListAdapter(getActivity(), checkoutItemObjects);
        checkoutListView.setAdapter(circListAdapter);

        Button review_patron_button = (Button) view.findViewById(R.id.check_out_patron_review_button);
        review_patron_button.setOnClickListener(this);

        // The patron button shows the name and barcode only when a patron is already set.
        if(patronObject != null) {
            addButtonText(review_patron_button);
        }

        button_successful = (Button) view.findViewById(R.id.successful_count_button);
        button_successful.setOnClickListener(this);

        button_unsuccessful = (Button) view.findViewById(R.id.unsuccessful_count_button);
        button_unsuccessful.setOnClickListener(this);

        entity_responsible_for = (Button) view.findViewById(R.id.entity_responsible_for_button);
        entity_responsible_for.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        barcode_edit = (EditText) getActivity().findViewById(R.id.edit_check_out);

        // On a fresh screen the barcode field always takes focus. After recreation it does so only
        // when Bluetooth is enabled.
        if(savedInstanceState == null || getIsBluetoothEnabled())
            barcode_edit.requestFocus();

        // A screen with any results shows the list and both count buttons; otherwise the primary
        // view shows either the input or the not-allowed panel.
        if(checkoutItemObjects.size() > 0) {
            showListView();
            setSuccessfulText();
            setUnsuccessfulText();
        } else {
            showPrimaryView();
        }

        // Shows again any override prompt that was pending when the view was torn down, since the
        // flag is restored from the Bundle.
        showOptionalPopup();
        setListVisibility();

        // A new helper is built on every view creation, replacing any set through
        // setEntityResponsibleForHelper. check_for_entity reports back through
        // entity_responsible_for_show_labels or entity_responsible_for_show_alert.
        entityResponsibleForHelper = new EntityResponsibleForHelper(rootActivity);
        entityResponsibleForHelper.setEntityResponsibleForHelperInterface(this);
        entityResponsibleForHelper.check_for_entity();
    }

    @Override
    public void onResumeScannerFragment() {
        super.onResumeScannerFragment();

        // A barcode scanned while the screen was away is submitted as if typed, then cleared so
        // the same scan is not submitted again on the next resume.
        if(scanned_barcode != null) {
            barcode_edit.setText(scanned_barcode);

            click_action(barcode_edit.getId());
            scanned_barcode = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The tracking entry is added only when the helper says an entity is required.
        // onOptionsItemSelected matches menu entries by title text, so the two string resources
        // must differ.
        if(entityResponsibleForHelper.entityResponsibleForRequired())
            menu.add(rootActivity.getString(R.string.entity_responsible_for_tracking));

        menu.add(rootActivity.getString(R.string.new_patron))
                .setIcon(R.drawable.patron_lookup)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        super.onCreateOptionsMenu(menu, inflater);

        // Runs after super so the scan button the base class added can be found and hidden.
        checkForScanButtonPermissions(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String option_title = item.getTitle().toString();

        if(option_title.equals(rootActivity.getString(R.string.entity_responsible_for_tracking))) {
            show_entity_responsible_for_selector();
        } else if (option_title.equals(rootActivity.getString(R.string.new_patron))) {
            TabBarActivity root = (TabBarActivity)rootActivity;
            root.popToBeginning();
        }

        return super.onOptionsItemSelected(item);
    }

    public void checkForScanButtonPermissions(Menu menu) {
        scanning_button = menu.findItem(R.id.button_menu_scan_button);

        // Hides and disables the scan button when the check-out setting is off; nothing here turns
        // it back on.
        if(scanning_button != null && !canCheckOut()) {
            scanning_button.setVisible(false);
            scanning_button.setEnabled(false);
        }
    }

    public void showListView() {
        getActivity().findViewById(R.id.view_can_check_out).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.check_out_list).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.view_cannot_check_out).setVisibility(View.GONE);
    }

    public void showPrimaryView() {
        if(canCheckOut()) {
            getActivity().findViewById(R.id.view_can_check_out).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.view_cannot_check_out).setVisibility(View.GONE);
        } else {
            getActivity().findViewById(R.id.view_can_check_out).setVisibility(View.GONE);
            getActivity().findViewById(R.id.view_cannot_check_out).setVisibility(View.VISIBLE);
        }
    }

    public void setListVisibility() {
        // In landscape the list is hidden and only the input and count buttons stay on screen.
        getActivity().findViewById(R.id.can_check_out_list).setVisibility(helperFunctions.isLandscape() ? View.GONE : View.VISIBLE);
    }

    public void setSuccessfulText() {
        // Example: with no failures the button reads "Unsuccessful (0)" and is disabled and drawn
        // half transparent; after one failure it reads "Unsuccessful (1)" and opens that list. The
        // same rule holds here for the successful list.
        button_successful.setText("Successful (" + checkoutSuccessItemObjects.size() + ")");

        boolean has_successful = checkoutSuccessItemObjects.size() > 0;
        button_successful.setEnabled(has_successful);

        button_successful.setAlpha(has_successful ? 1 : 0.5f);
    }

    public void setUnsuccessfulText() {
        button_unsuccessful.setText("Unsuccessful (" + checkoutFailItemObjects.size() + ")");

        boolean has_unsuccessful = checkoutFailItemObjects.size() > 0;
        button_unsuccessful.setEnabled(has_unsuccessful);

        button_unsuccessful.setAlpha(has_unsuccessful ? 1 : 0.5f);
    }

    /**
     * Refreshes only the label; the list must already hold the new entry, because the count is
     * read from the list size.
     */
    public void addCheckoutCount(boolean isSuccessful) {
        if(isSuccessful)
            setSuccessfulText();
        else
            setUnsuccessfulText();
    }

    /**
     * Read from settings on every call, so a change to the setting takes effect on the next key
     * press, scan or menu build.
     */
    public boolean canCheckOut() {
        return settingsHelper.getBoolSetting("can_check_out");
    }

    /**
     * Undoes disableCheckOut once a check-out result arrives. Both methods skip the work after
     * destruction or when the views are gone.
     */
    public void enableCheckOut() {
        if(!isDestroyed) {
            EditText check_out = getEditCheckOut();
            if(check_out != null) {
                check_out.setEnabled(true); check_out.setAlpha(1.0f);
            }

            ProgressBar check_out_indicator = getEditCheckOutProgress();
            if(check_out_indicator != null) {
                check_out_indicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Locks the barcode field and shows the progress indicator while a check-out request is in
     * flight.
     */
    public void disableCheckOut() {
        if(!isDestroyed) {
            EditText check_out = getEditCheckOut();
            if(check_out != null) {
                check_out.setEnabled(false); check_out.setAlpha(0.5f);
            }

            ProgressBar check_out_indicator = getEditCheckOutProgress();
            if(check_out_indicator != null) {
                check_out_indicator.setVisibility(View.VISIBLE);
            }
        }
    }

    public void clearCheckOut() {
        getEditCheckOut().setText("");
    }

    public String getCheckoutValue() {
        EditText checkout = getEditCheckOut();
        return checkout.getText().toString();
    }

    /**
     * Names longer than 34 characters are cut to their first 34 plus "...". For example, a
     * 40-character name is shown as 37 characters, with the barcode in brackets on a second line.
     */
    public void addButtonText(Button patronButton) {
        String tempName = patronObject.strings.get("name");
        if(tempName.length() > 34) {
            tempName = tempName.substring(0, 34) + "...";
        }

        patronButton.setText(tempName + "\n(" + patronObject.strings.get("barcode") + ")");
    }

    /**
     * Flags the prompt as shown before raising it. check_out_optional_override then clears the
     * flag again, so the prompt stays pending until staff answer it.
     */
    public void showOptionalPopup() {
        if(!showedOverridePopup) {
            showedOverridePopup = true;
            check_out_optional_override(override_barcode, override_error);
        }
    }

    /**
     * The same handler is reused for every item, so the listener, patron, barcode and override
     * flag are set again before each request. Passing true repeats the check-out, overriding the
     * error staff confirmed.
     */
    public void check_out(boolean override) {
        if(!isDestroyed) {
            String checkout_barcode = getCheckoutValue();
            disableCheckOut();

            if (checkOutHandler == null) {
                checkOutHandler = new CheckOutHandler(rootActivity);
            }

            checkOutHandler.setCheckOutHandlerInterface(this);
            checkOutHandler.setPatronObject(patronObject);
            checkOutHandler.setBarcode(checkout_barcode);

            checkOutHandler.setOverride(override);

            checkOutHandler.check_out_barcode();
        }
    }

    @Override
    public void click_action(Integer field_id) {
        String barcode = getCheckoutValue();

        // An empty field does nothing: the base handling and the request are both skipped.
        if(barcode != null && !barcode.isEmpty()) {
            super.click_action(field_id);
            check_out(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.successful_count_button:
                // Each tap builds a new list screen over the shared success list. Only the
                // unsuccessful screen is given the patron, since it is where items can be
                // resubmitted, with results coming back through resubmit_parent_update.
                circStatusItemListFragment = new CircStatusItemListFragment();

                circStatusItemListFragment.fragmentHeader = "Successful Check Outs";
                circStatusItemListFragment.setCircItemObjects(checkoutSuccessItemObjects);
                circStatusItemListFragment.setSuccessfulObjects(true);
                circStatusItemListFragment.ourSpecificEnum = TabEnums.CHECK_OUT;
                circStatusItemListFragment.resubmitParentInterface = this;

                bsiFragmentInterface.addFragment(circStatusItemListFragment, TabEnums.CHECK_OUT);

                break;
            case R.id.unsuccessful_count_button:
                circStatusItemListFragment = new CircStatusItemListFragment();

                circStatusItemListFragment.fragmentHeader = "Unsuccessful Check Outs";
                circStatusItemListFragment.setCircItemObjects(checkoutFailItemObjects);
                circStatusItemListFragment.setSuccessfulObjects(false);
                circStatusItemListFragment.patronObject = patronObject;
                circStatusItemListFragment.ourSpecificEnum = TabEnums.CHECK_OUT;
                circStatusItemListFragment.resubmitParentInterface = this;

                bsiFragmentInterface.addFragment(circStatusItemListFragment, TabEnums.CHECK_OUT);

                break;
            case R.id.entity_responsible_for_button:
                show_entity_responsible_for_selector();
                break;
            case R.id.check_out_patron_review_button:
                // Looks the current patron up again by barcode, and a single match opens
                // PatronReviewFragment in search_for_patron_one_result.
                patronLookupByBarcodeHandler.setPatronLookupHandlerInterface(this);
                patronLookupByBarcodeHandler.lookupBarcode(patronObject.strings.get("barcode"));
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckInDetailsFragment checkInDetailsFragment = new CheckInDetailsFragment();
        // The position indexes checkoutItemObjects, the list the adapter shows, newest first.
        checkInDetailsFragment.itemReviewObject = checkoutItemObjects.get(position);

        bsiFragmentInterface.addFragment(checkInDetailsFragment, TabEnums.CHECK_OUT);
    }

    @Override
    public void check_out_successful(String barcode) {
        // After destruction only a toast reports the result, and no lookup starts.
        if(isDestroyed) {
            helperFunctions.createToast(rootActivity.getString(R.string.toast_check_out_successful));
        } else {
            // The item is added to the lists later, in item_review_item_found, once the review
            // lookup returns; the input is unlocked and cleared now so the next barcode can be
            // scanned meanwhile.
            if (itemReviewHandler == null) {
                itemReviewHandler = new ItemReviewHandler(rootActivity);
            }

            itemReviewHandler.setItemReviewHandlerInterface(this);
            itemReviewHandler.setBarcode(barcode);
            itemReviewHandler.review_barcode();

            enableCheckOut();
            clearCheckOut();

            // play a success sound
            if (getIsSoundEnabled()) {
                ((TabBarActivity) rootActivity).getAmiPlaySoundClass().execute(AMIsounds.SOUND_CHECK_OUT);
            }
        }
    }

    /**
     * Marks the looked-up item as failed and copies the item barcode, the patron barcode and the
     * error text into it, then inserts it at the front of both the combined and the fail lists.
     */
    protected void add_full_unsuccessful(String barcode, String error_body, ItemReviewObject itemReviewObject) {
        itemReviewObject.setUnsuccessful(true);

        itemReviewObject.strings.put("barcode", barcode);
        itemReviewObject.strings.put("patron_barcode", patronObject.strings.get("barcode"));
        itemReviewObject.strings.put("error", error_body);

        if(patronObject != null) {
            itemReviewObject.populatePatronFields(patronObject);
        }

        checkoutItemObjects.add(0, itemReviewObject);
        checkoutFailItemObjects.add(0, itemReviewObject);

        // The lists are updated even when the screen is hidden; only the view refresh is replaced
        // by a toast, and the sound plays either way.
        if(weAreVisible) {
            // The list scrolls back to the top only when it holds more than three entries, since a
            // shorter list already shows the new front entry.
            if (checkoutItemObjects.size() > 3) {
                ListView listView = (ListView) rootActivity.findViewById(R.id.can_check_out_list);
                listView.smoothScrollToPosition(0);
            }

            circListAdapter.notifyDataSetChanged();
            addCheckoutCount(false);
            showListView();

            enableCheckOut();
            clearCheckOut();
        } else {
            helperFunctions.createToast(rootActivity.getString(R.string.toast_check_out_unsuccessful));
        }

        // play a failure sound
        if (getIsSoundEnabled()) {
                ((TabBarActivity) rootActivity).getAmiPlaySoundClass().execute(AMIsounds.SOUND_FAILURE);
        }
    }

    @Override
    public void check_out_unsuccessful(String barcode, String error_body) {
        if (isDestroyed) {
            helperFunctions.createToast(rootActivity.getString(R.string.toast_check_out_unsuccessful));
        } else {
            // A new handler is used for each failure, and its listener captures this barcode and
            // error, so overlapping failures each add their own entry.
            ItemReviewHandler handler = new ItemReviewHandler(rootActivity);
            handler.setBarcode(barcode);
            handler.setItemReviewHandlerInterface(new ItemReviewHandlerInterface() {
                @Override
                public void item_review_item_found(ItemReviewObject itemReviewObject) {
                    add_full_unsuccessful(barcode, error_body, itemReviewObject);
                }
            });
            handler.review_barcode();
        }
    }

    @Override
    public void check_out_optional_override(final String item_barcode, final String error) {
        // Cleared first so it reads true only if this call actually builds a dialog.
        showForTesting = false;

        // this is here so if we need to rotate and come back to the page, then we can just get rid of the popup and reoptionally popup the errors
        showedOverridePopup = false;

        // Stored before any branch, so a prompt that cannot be shown now is kept and can be shown
        // by showOptionalPopup when the view is recreated.
        override_barcode = item_barcode;
        override_error = error;

        if (isDestroyed) {
            helperFunctions.createToast(rootActivity.getString(R.string.toast_check_out_unsuccessful));
        } else if (weAreVisible) {
            showForTesting = true;

            // Override repeats the check-out with the override flag set. Both the Cancel button
            // and dismissing the dialog record the item as unsuccessful through
            // check_out_unsuccessful.
            DialogInterface.OnClickListener overrideListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showedOverridePopup = true;
                    check_out(true);
                }
            };

            DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showedOverridePopup = true;
                    check_out_unsuccessful(item_barcode, error);
                }
            };

            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    showedOverridePopup = true;
                    check_out_unsuccessful(item_barcode, error);
                }
            };

            // Kept so onDestroyView and onDestroy can dismiss it.
            this.confirmDialog = helperFunctions.createConfirm("Override Error?", error, "Override", overrideListener, "Cancel", cancelClickListener, cancelListener);
        } else {
            // When hidden, the flag stays false, so the override stays pending and
            // showOptionalPopup prompts for it when the view is next created.
            helperFunctions.createToast(rootActivity.getString(R.string.toast_check_out_override_needed));

        }
    }

    @Override
    public void item_review_item_found(ItemReviewObject itemReviewObject) {
        // Success path end point, reached from the lookup started in check_out_successful; the
        // barcode field was already cleared there.
        if (isDestroyed) {
            helperFunctions.createToast(rootActivity.getString(R.string.toast_check_out_successful));
        } else {
            // Inserted at index 0 in both lists, so the newest item is first in the combined list
            // and in the success list.
            checkoutItemObjects.add(0, itemReviewObject);
            checkoutSuccessItemObjects.add(0, itemReviewObject);

            if (weAreVisible) {
                if (checkoutItemObjects.size() > 3) {
                    ListView listView = (ListView) getActivity().findViewById(R.id.can_check_out_list);
                    listView.smoothScrollToPosition(0);
                }

                circListAdapter.notifyDataSetChanged();

                addCheckoutCount(true);
                showListView();

                enableCheckOut();
            } else {
                helperFunctions.createToast(rootActivity.getString(R.string.toast_check_out_successful));
            }
        }
    }

    /**
     * No result, no match and several matches are ignored; only a single match opens a screen.
     */
    @Override
    public void search_for_patron_unsuccessful(String error_header, String error_body) {

    }

    @Override
    public void search_for_patron_no_results() {

    }

    @Override
    public void search_for_patron_one_result(PatronObject patronObject) {
        if (!isDestroyed) {
            PatronReviewFragment patronReviewFragment = new PatronReviewFragment();
            patronReviewFragment.setPatronObject(patronObject);

            bsiFragmentInterface.addFragment(patronReviewFragment, TabEnums.CHECK_OUT);
        }
    }

    @Override
    public void search_for_patron_multiple_results(ArrayList<PatronObject> patronObjects) {

    }

    @Override
    public void resubmit_parent_update(ArrayList<ItemReviewObject> successful, ArrayList<ItemReviewObject> unsuccessful) {
        // Result of a resubmit: failures become exactly the unsuccessful list, new successes go in
        // front of earlier ones, and the combined list is rebuilt as failures then successes.
        // Example: success [A] and fail [B, C]; a resubmit returning successful [B] and
        // unsuccessful [C] gives fail [C], success [B, A] and combined [C, B, A]. A null list
        // counts as empty.
        ArrayList<ItemReviewObject> temp_reference = new ArrayList<>();
        if (unsuccessful != null) {
            temp_reference.addAll(unsuccessful);
        }
        checkoutFailItemObjects = temp_reference;

        // newly successful items go before the ones already checked out
        temp_reference = new ArrayList<>();
        if(successful != null) {
            temp_reference.addAll(successful);
        }

        temp_reference.addAll(checkoutSuccessItemObjects);
        checkoutSuccessItemObjects = temp_reference;

        temp_reference = new ArrayList<>();
        temp_reference.addAll(checkoutFailItemObjects);
        temp_reference.addAll(checkoutSuccessItemObjects);
        // Each list is replaced with a new object, not changed in place; the adapter built in
        // onCreateView still holds the list it was given.
        checkoutItemObjects = temp_reference;
    }

    @Override
    public boolean myHandleMessage(String value) {
        // A scanner message is submitted only when checking out is allowed. weAreVisible is set so
        // the result updates the views and does not fall back to a toast.
        if(value != null) {
            if (canCheckOut()) {
                weAreVisible = true;
                this.barcode_edit.setText(value);
                click_action(this.barcode_edit.getId());
                scanned_barcode = null;
            }
        }

        return super.myHandleMessage(value);
    }

    @Override
    public boolean myOnKeyDown(int keyCode, KeyEvent event) {
        // When checking out is not allowed, the base key handling is skipped and false is
        // returned.
        return canCheckOut() && super.myOnKeyDown(keyCode, event);
    }

    @Override
    public boolean myOnKeyUp(int keyCode, KeyEvent event) {
        return canCheckOut() && super.myOnKeyUp(keyCode, event);
    }

    // these methods are for the entity responsible for
    @Override
    public void entity_responsible_for_show_labels() {
        // The label view is found through the activity, so this needs the check-out layout on
        // screen when the helper reports back.
        Entity_Responsible_For_Label_View erf_labels = (Entity_Responsible_For_Label_View) getActivity().findViewById(R.id.check_out_entity_responsible_for_label);
        erf_labels.setButtonText(entityResponsibleForHelper.getEntityName());
        erf_labels.setVisibility(View.VISIBLE);
    }

    @Override
    public void entity_responsible_for_show_alert() {
    }

    /**
     * Opens the selector on the check-out tab's stack; it is reached from both the menu entry and
     * the on-screen button.
     */
    public void show_entity_responsible_for_selector() {
        EntityResponsibleForFragment entityResponsibleForFragment = new EntityResponsibleForFragment();
        bsiFragmentInterface.addFragment(entityResponsibleForFragment, TabEnums.CHECK_OUT);
    }
}
