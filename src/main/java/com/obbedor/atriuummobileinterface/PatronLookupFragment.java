/*
 * Lets the user look up a patron by a typed name or by a barcode (typed, or delivered by the
 * scanner base class) and sends the result to the next screen. A lookup first disables its field
 * and shows a spinner, then records the in-progress state, then passes the value to a name or
 * barcode handler. The handler reports back through the PatronLookupHandlerInterface callbacks,
 * and each callback clears that state and re-enables both fields. One match opens a review or
 * check-out screen and several matches open a listing, each on the check-out tab. onViewCreated
 * must run before any lookup, because it creates the handlers and finds the views the other
 * methods use.
 */
package com.obbedor.atriuummobileinterface;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import obbedor.settingshelpermodule.SettingsHelper;

import com.obbedor.atriuummobileinterface.EntityResponsibleFor.EntityResponsibleForHelper;
import com.obbedor.atriuummobileinterface.EntityResponsibleFor.EntityResponsibleForHelperInterface;
import com.obbedor.atriuummobileinterface.Helpers.TabEnums;
import com.obbedor.atriuummobileinterface.PatronLookup.PatronLookupByBarcodeHandler;
import com.obbedor.atriuummobileinterface.PatronLookup.PatronLookupByNameHandler;
import com.obbedor.atriuummobileinterface.PatronLookup.PatronLookupHandlerInterface;
import com.obbedor.atriuummobileinterface.Views.Entity_Responsible_For_Label_View;
import com.obbedor.honeywellscannerfragmentmodule.HoneywellScannerFragment;
import com.obbedor.objectsmodule.PatronObject;

import java.util.ArrayList;
import java.util.Arrays;

public class PatronLookupFragment extends HoneywellScannerFragment implements PatronLookupHandlerInterface, EntityResponsibleForHelperInterface, View.OnClickListener {

    private static final String TAG = "PatronLookupFragment";

    /**
     * Hold the screen most recently created from a lookup result; each new result replaces the
     * earlier reference.
     */
    public PatronReviewFragment patronReviewFragment;
    public CheckOutFragment checkOutFragment;
    public PatronListingFragment patronListingFragment;

    private PatronLookupByBarcodeHandler patronLookupByBarcodeHandler;
    private PatronLookupByNameHandler patronLookupByNameHandler;
    private EntityResponsibleForHelper entityResponsibleForHelper;

    private EditText name_edit;
    private EditText barcode_edit;
    private ProgressBar name_progress;
    private ProgressBar barcode_progress;

    private Button entity_responsible_for_button;

    /**
     * Holds "name" or "barcode" while a lookup runs and null once a result callback arrives;
     * onResume reads it together with the inherited isInProgress flag to decide which field to
     * restore.
     */
    public String isInProgressLookupType;

    public PatronLookupFragment() {
        super();

        // These two field ids are handed to the base class as submit fields, and click_action
        // dispatches on the same ids.
        this.submit_fields_list = Arrays.asList(R.id.edit_patron_lookup_barcode, R.id.edit_patron_lookup_name);
        this.view_id = R.layout.fragment_patron_lookup;
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Handlers and helpers are created from the root activity here, so lookups can only start
        // after the view exists; the entity helper gets this fragment as its callback target.
        patronLookupByNameHandler = new PatronLookupByNameHandler(rootActivity);
        patronLookupByBarcodeHandler = new PatronLookupByBarcodeHandler(rootActivity);
        settingsHelper = new SettingsHelper(rootActivity);
        entityResponsibleForHelper = new EntityResponsibleForHelper(rootActivity);
        entityResponsibleForHelper.setEntityResponsibleForHelperInterface(this);

        configure_patronLookupName();
        // With Bluetooth enabled, the barcode field gets the initial focus.
        if (getIsBluetoothEnabled()) {
            EditText barcodeField = (EditText)getActivity().findViewById(R.id.edit_patron_lookup_barcode);
            barcodeField.requestFocus();
        }

        // Views are found through the activity rather than the fragment's own view, so these ids
        // must be unique within the activity's layout.
        barcode_edit = (EditText)getActivity().findViewById(R.id.edit_patron_lookup_barcode);
        barcode_progress = (ProgressBar)getActivity().findViewById(R.id.edit_patron_lookup_barcode_indicator);

        name_edit = (EditText)getActivity().findViewById(R.id.edit_patron_lookup_name);
        name_progress = (ProgressBar)getActivity().findViewById(R.id.edit_patron_lookup_name_indicator);

        entity_responsible_for_button = (Button)getActivity().findViewById(R.id.entity_responsible_for_button);
        entity_responsible_for_button.setOnClickListener(this);
    }

    @Override
    public void click_action(Integer field_id) {
        super.click_action(field_id);

        // The barcode is cleared only after lookup_by_barcode has read it, so the request still
        // carries the entered value.
        if (field_id == R.id.edit_patron_lookup_barcode) {
            lookup_by_barcode();
            ((EditText)getActivity().findViewById(R.id.edit_patron_lookup_barcode)).setText("");
        }
        else if (field_id == R.id.edit_patron_lookup_name) {
            lookup_by_name();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The tracking item is added only when the helper says it is required;
        // onOptionsItemSelected recognises it by title.
        if (entityResponsibleForHelper.entityResponsibleForRequired())
            menu.add(rootActivity.getString(R.string.entity_responsible_for_tracking));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items are matched by title because the item added with menu.add has no id of its own.
        String option_title = item.getTitle().toString();
        if (option_title.equals(rootActivity.getString(R.string.entity_responsible_for_tracking)))
            show_entity_responsible_for_selector();

        // When the helper says the scan-barcode item should be disabled, returning false stops
        // here without passing the item to the base class.
        if (entityResponsibleForHelper.entityResponsibleForShouldDisableButton(option_title, rootActivity.getString(R.string.label_scan_barcode)))
            return false;

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only applies when Bluetooth is enabled. The always-visible soft-input mode is set on the
     * window each time the name field gains focus. The view's context must be an Activity for the
     * cast to work.
     */
    public void configure_patronLookupName() {
        final EditText patronLookupName = (EditText)getActivity().findViewById(R.id.edit_patron_lookup_name);

        if (getIsBluetoothEnabled()) {
            patronLookupName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        Activity myActivity = (Activity) v.getContext();
                        myActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void onResumeScannerFragment() {
        super.onResumeScannerFragment();

        // A barcode left by the scanner goes through the same path as a submitted barcode and is
        // then cleared, so a later resume does not look it up twice.
        if (scanned_barcode != null) {
            barcode_edit.setText(scanned_barcode);
            click_action(barcode_edit.getId());
            scanned_barcode = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A null type counts as barcode, so the barcode pair is the one toggled. Example: after a
        // name lookup has returned, the type is null and isInProgress is false, so the barcode
        // field is enabled and the name field is not touched.
        Boolean isInProgressForName = isInProgressLookupType != null && isInProgressLookupType.equals("name");
        if (isInProgress)
            disable_lookup(isInProgressForName ? name_edit : barcode_edit, isInProgressForName ? name_progress : barcode_progress);
        else
            enable_lookup(isInProgressForName ? name_edit : barcode_edit, isInProgressForName ? name_progress : barcode_progress);

        // The helper is pointed back at this fragment before the check, because its interface can
        // be reassigned from outside; the check may call back into the entity methods below.
        entityResponsibleForHelper.setEntityResponsibleForHelperInterface(this);
        entityResponsibleForHelper.check_for_entity();
    }

    public EditText getName_edit() {
        return name_edit;
    }

    public ProgressBar getName_progress() {
        return name_progress;
    }

    public EditText getBarcode_edit() {
        return barcode_edit;
    }

    public ProgressBar getBarcode_progress() {
        return barcode_progress;
    }

    public void setPatronLookupByBarcodeHandler(PatronLookupByBarcodeHandler patronLookupByBarcodeHandler) { this.patronLookupByBarcodeHandler = patronLookupByBarcodeHandler; }
    public void setPatronLookupByNameHandler(PatronLookupByNameHandler patronLookupByNameHandler) { this.patronLookupByNameHandler = patronLookupByNameHandler; }

    public void setEntityResponsibleForHelper(EntityResponsibleForHelper ourHelper) { this.entityResponsibleForHelper = ourHelper; }

    public String get_name_value() {
        return name_edit.getText().toString();
    }

    public String get_barcode_value() {
        return barcode_edit.getText().toString();
    }

    /**
     * Disabled fields are dimmed to half opacity and show their spinner; enable_lookup reverses
     * all three changes.
     */
    public void disable_lookup(EditText field, ProgressBar progress) {
        field.setEnabled(false);
        field.setAlpha(0.5f);
        progress.setVisibility(View.VISIBLE);
    }

    public void enable_lookup(EditText field, ProgressBar progress) {
        field.setEnabled(true);
        field.setAlpha(1.0f);
        progress.setVisibility(View.GONE);
    }

    /**
     * isInProgress is the inherited flag that onResume reads.
     */
    public void setIsInProgressForField(boolean inProgress, String fieldType) {
        isInProgress = inProgress;
        isInProgressLookupType = fieldType;
    }

    /**
     * The field is disabled and marked in progress before the handler is called, so a callback
     * that arrives at once re-enables it instead of being overwritten.
     */
    public void lookup_by_name() {
        disable_lookup(name_edit, name_progress);

        setIsInProgressForField(true, "name");
        patronLookupByNameHandler.setPatronLookupByNameHandlerInterface(this);
        patronLookupByNameHandler.lookupName(get_name_value());
    }

    public void lookup_by_barcode() {
        disable_lookup(barcode_edit, barcode_progress);

        setIsInProgressForField(true, "barcode");
        patronLookupByBarcodeHandler.setPatronLookupHandlerInterface(this);
        patronLookupByBarcodeHandler.lookupBarcode(get_barcode_value());
    }

    /**
     * Every result callback clears the in-progress state and re-enables both fields, since either
     * one may be the field that was disabled.
     */
    public void search_for_patron_unsuccessful(String header, String body) {
        helperFunctions.createAlert(header, body);
        setIsInProgressForField(false, null);
        enable_lookup(name_edit, name_progress);
        enable_lookup(barcode_edit, barcode_progress);
    }

    public void search_for_patron_no_results() {
        helperFunctions.createAlert("No results", "No patron results");
        setIsInProgressForField(false, null);
        enable_lookup(name_edit, name_progress);
        enable_lookup(barcode_edit, barcode_progress);
    }

    public void search_for_patron_one_result(PatronObject patronObject) {
        setIsInProgressForField(false, null);
        enable_lookup(name_edit, name_progress);
        enable_lookup(barcode_edit, barcode_progress);
        addSinglePatronFragment(patronObject);
    }

    public void search_for_patron_multiple_results(ArrayList<PatronObject> patronObjectsList) {
        setIsInProgressForField(false, null);
        enable_lookup(name_edit, name_progress);
        enable_lookup(barcode_edit, barcode_progress);
        addPatronListingFragment(patronObjectsList);
    }

    public void addSinglePatronFragment(PatronObject patronObject) {
        // If this fragment is not visible, a toast tells the user that a result was found.
        if (!weAreVisible)
            helperFunctions.createToast(rootActivity.getString(R.string.toast_patron_lookup_single_found));

        // Only the exact string "No" sends the patron to review, marked as coming from a lookup;
        // any other value goes straight to check-out.
        if (patronObject.strings.get("CanCheckOut").equals("No")) {
            patronReviewFragment = new PatronReviewFragment();
            patronReviewFragment.setPatronObject(patronObject);
            patronReviewFragment.setFromLookup(true);
            bsiFragmentInterface.addFragment(patronReviewFragment, TabEnums.CHECK_OUT);
        }
        else {
            checkOutFragment = new CheckOutFragment();
            checkOutFragment.setPatronObject(patronObject);
            bsiFragmentInterface.addFragment(checkOutFragment, TabEnums.CHECK_OUT);
        }
    }

    public void addPatronListingFragment(ArrayList<PatronObject> patronObjects) {
        if (!weAreVisible)
            helperFunctions.createToast(rootActivity.getString(R.string.toast_patron_lookup_multiple_found));

        patronListingFragment = new PatronListingFragment();
        patronListingFragment.setPatronObjects(patronObjects);
        bsiFragmentInterface.addFragment(patronListingFragment, TabEnums.CHECK_OUT);
    }

    public boolean myHandleMessage(String value) {
        // A non-null message value is treated like a submitted barcode, and the scanner barcode is
        // cleared so onResumeScannerFragment does not repeat it.
        if (value != null) {
            barcode_edit.setText(value);
            click_action(barcode_edit.getId());
            scanned_barcode = null;
        }

        return super.myHandleMessage(value);
    }

    public void entity_responsible_for_show_labels() {
        // The label view shows the helper's current entity name.
        Entity_Responsible_For_Label_View erf_labels = (Entity_Responsible_For_Label_View)getActivity().findViewById(R.id.patron_lookup_entity_responsible_for_label);
        erf_labels.setButtonText(entityResponsibleForHelper.getEntityName());
        erf_labels.setVisibility(View.VISIBLE);
    }

    public void entity_responsible_for_show_alert() {
        // Both fields are dimmed and disabled without spinners, and the alert is raised above the
        // other views; only enable_lookup turns the fields back on.
        name_edit.setEnabled(false);
        name_edit.setAlpha(0.5f);

        barcode_edit.setEnabled(false);
        barcode_edit.setAlpha(0.5f);

        View entity_responsible_for_alert = getActivity().findViewById(R.id.patron_lookup_entity_responsible_for_alert);
        entity_responsible_for_alert.setVisibility(View.VISIBLE);
        entity_responsible_for_alert.bringToFront();
    }

    /**
     * Opened both from the options menu and from the entity button.
     */
    public void show_entity_responsible_for_selector() {
        EntityResponsibleForFragment entityResponsibleForFragment = new EntityResponsibleForFragment();
        bsiFragmentInterface.addFragment(entityResponsibleForFragment, TabEnums.CHECK_OUT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.entity_responsible_for_button:
                show_entity_responsible_for_selector();
                break;

            default:
                break;
        }
    }
}
