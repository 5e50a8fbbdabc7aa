/*
 * Shows a looked-up patron's details, using one of two layouts depending on whether the patron can
 * check out, and lets permitted users override a blocked patron and continue to check-out. The
 * patron, the fromLookup flag and the override-popup flag go into the instance bundle and are read
 * back in onCreate, before the layout is chosen. A confirmation that was pending when the view was
 * torn down is dismissed and then reopened by onCreateView. Any answer to the dialog sets the
 * popup flag back to true, and confirming adds a CheckOutFragment for the same patron on the
 * check-out tab.
 */
package com.obbedor.atriuummobileinterface;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obbedor.atriuummobileinterface.Helpers.TabEnums;
import com.obbedor.bsifragmentmodule.BSIFragment;
import com.obbedor.helperfunctionsmodule.HelperFunctions;
import com.obbedor.labelviewmodule.FieldLoopObject;
import com.obbedor.labelviewmodule.LabelView;
import com.obbedor.labelviewmodule.LabelViewList;
import com.obbedor.objectsmodule.PatronObject;

import java.util.LinkedList;

public class PatronReviewFragment extends BSIFragment implements View.OnClickListener {

    private PatronObject patronObject;

    /**
     * The override button can appear only when this is true.
     */
    private Boolean fromLookup = false;
    public boolean showForTesting = false;
    /**
     * False means an override confirmation is pending and should be shown again; it starts true,
     * so no dialog opens on first display.
     */
    public boolean showedOverridePopup = true;

    private CheckOutFragment checkOutFragment;
    private AlertDialog confirmDialog = null;

    /**
     * Set in onDestroy; override_click then shows a toast instead of building a dialog.
     */
    public boolean isDestroyed = false;

    public void setPatronObject(PatronObject patronObject) {
        this.patronObject = patronObject;
    }

    public PatronObject getPatronObject() {
        return this.patronObject;
    }

    public void setFromLookup(Boolean fromLookup) { this.fromLookup = fromLookup; }

    public Boolean getFromLookup() {
        return this.fromLookup;
    }

    public void setHelperFunctions(HelperFunctions helperFunctions) { this.helperFunctions = helperFunctions; }

    public CheckOutFragment getCheckOutFragment() {
        return checkOutFragment;
    }

    /**
     * Strips "$" and parses the rest; any parse failure, including null input, leaves 0. Examples:
     * "$2.50" gives 2.5, which is true; "$0.00" and "" both give false.
     */
    public boolean getIsFine(String strFineAmount) {
        float fineAmount = 0.0f;

        try {
            fineAmount = Float.parseFloat(strFineAmount.replace("$", ""));
        }
        catch(Exception e) {}

        return fineAmount > 0.0f;
    }


    private static final String key_patron_object = "key_patron_object";
    private static final String key_from_lookup = "key_from_lookup";
    private static final String key_showedOverridePopup = "key_showedOverridePopup";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(key_patron_object, patronObject);
        outState.putBoolean(key_from_lookup, fromLookup);
        outState.putBoolean(key_showedOverridePopup, showedOverridePopup);
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.fragmentHeader = "Patron Review";
        // The bundle is restored here, so getLayout in onCreateView sees the restored patron.
        restoreInstanceState(savedInstanceState);
    }

    public void restoreInstanceState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            patronObject = savedInstanceState.getParcelable(key_patron_object);
            fromLookup = savedInstanceState.getBoolean(key_from_lookup);
            showedOverridePopup = savedInstanceState.getBoolean(key_showedOverridePopup);
        }

    }

    @Override
    public void onDestroyView() {
        // A pending confirmation goes with its view; onCreateView opens it again.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        isDestroyed = true;

        // Dismissed here too, in case a dialog was opened after the view was already gone.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }

        super.onDestroy();
    }

    public int getLayout() {
        // A null patron falls through to the cannot-check-out layout.
        return patronObject != null && (patronObject.getCanCheckOut() == true) ? R.layout.fragment_patron_review_can_check_out : R.layout.fragment_patron_review_cannot_check_out;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // view_id must be set before the base onCreateView runs, so that the chosen layout is the
        // one used.
        view_id = getLayout();

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // With a null patron this branch builds an empty label list but still offers the override
        // button.
        if (patronObject == null || !patronObject.getCanCheckOut()) {
            LinearLayout labels_list = (LinearLayout)view.findViewById(R.id.patron_cannot_check_out_labels);
            LinkedList<FieldLoopObject> ourArray = new LinkedList<FieldLoopObject>();
            // with no patron there are no details to list
            if (patronObject != null) {
                ourArray.add(new FieldLoopObject("Name", patronObject.strings.get("name")));
                ourArray.add(new FieldLoopObject("Barcode", patronObject.strings.get("barcode")));
                // The error reasons are shown in the red error colour.
                ourArray.add(new FieldLoopObject("Error", patronObject.strings.get("CantCheckOutReasons"), getActivity().getResources().getColor(R.color.ami_red_error)));
            }
            LabelViewList labelViewList = new LabelViewList();
            LinkedList<LabelView> labels = labelViewList.addLabelsToView(rootActivity, ourArray);

            for (LabelView label : labels) {
                labels_list.addView(label);
            }

            showOverrideButton(view);
        }
        else {
            LinearLayout labels_list_first = (LinearLayout)view.findViewById(R.id.patron_can_check_out_labels_first);
            LinkedList<FieldLoopObject> ourArray = new LinkedList<FieldLoopObject>();
            ourArray.add(new FieldLoopObject("Name", patronObject.strings.get("name")));
            ourArray.add(new FieldLoopObject("Barcode", patronObject.strings.get("barcode")));
            LabelViewList labelViewList = new LabelViewList();
            LinkedList<LabelView> labels = labelViewList.addLabelsToView(rootActivity, ourArray);

            for (LabelView labelView : labels) {
                labels_list_first.addView(labelView);
            }

            LinearLayout labels_list_second = (LinearLayout)view.findViewById(R.id.patron_can_check_out_labels_second);
            LinkedList<FieldLoopObject> ourSecondArray = new LinkedList<FieldLoopObject>();
            ourSecondArray.add(new FieldLoopObject("Circulation Class", patronObject.strings.get("patronclass")));
            ourSecondArray.add(new FieldLoopObject("Report Class", patronObject.strings.get("patronreportclass")));
            ourSecondArray.add(new FieldLoopObject("Items Out", patronObject.strings.get("numberItemsOut")));

            String total_fines = patronObject.strings.get("totalFines");
            // Only a positive parsed fine is drawn in red.
            if (getIsFine(total_fines))
                ourSecondArray.add(new FieldLoopObject("Total Fines", total_fines, getActivity().getResources().getColor(R.color.ami_red_error)));
            else
                ourSecondArray.add(new FieldLoopObject("Total Fines", total_fines));

            labels = labelViewList.addLabelsToView(rootActivity, ourSecondArray);

            // The second list is hidden when no labels were produced.
            if (labels.size() > 0) {
                for (LabelView labelView : labels) {
                    labels_list_second.addView(labelView);
                }
            }
            else {
                labels_list_second.setVisibility(View.GONE);
            }
        }

        // Reopens a confirmation that was pending when the previous view was destroyed.
        if (!showedOverridePopup)
            override_click();

        return view;
    }

    public void showOverrideButton(View view) {
        // The button needs both a lookup origin and the "can_override" setting.
        if (fromLookup == true && settingsHelper.getBoolSetting("can_override")) {
            Button override_button = (Button)view.findViewById(R.id.button_cant_check_out_override);
            override_button.setVisibility(View.VISIBLE);
            override_button.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        override_click();
    }

    public void override_click() {
        // Cleared before the dialog opens, so a view destroyed before the user answers reopens the
        // confirmation on recreation.
        showedOverridePopup = false;

        if (isDestroyed) {
            helperFunctions.createToast(rootActivity.getString(R.string.toast_patron_override_unsuccessful));
        }
        else {
            showForTesting = true;

            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showedOverridePopup = true;
                    addCheckOutFragment();
                }
            };

            DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showedOverridePopup = true;
                    dialog.cancel();
                }
            };

            DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    showedOverridePopup = true;
                    dialog.cancel();
                }
            };

            // The dialog is kept so that onDestroyView and onDestroy can dismiss it.
            confirmDialog = helperFunctions.createConfirm("Override", "Override and check out to patron?", "Override", positiveListener, "Cancel", negativeListener, onCancelListener);
        }
    }

    /**
     * Each confirmation builds a new check-out screen for the same patron and replaces any earlier
     * reference.
     */
    public void addCheckOutFragment() {
        checkOutFragment = new CheckOutFragment();
        checkOutFragment.setPatronObject(patronObject);
        bsiFragmentInterface.addFragment(checkOutFragment, TabEnums.CHECK_OUT);
    }
}
