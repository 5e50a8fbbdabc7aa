package com.obbedor.atriuummobileinterface;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obbedor.bsifragmentmodule.BSIFragment;
import com.obbedor.labelviewmodule.FieldLoopObject;
import com.obbedor.labelviewmodule.LabelView;
import com.obbedor.labelviewmodule.LabelViewList;
import com.obbedor.objectsmodule.ItemReviewObject;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * CheckInDetailsFragment is a Fragment for viewing an individual Item and its properties
 */
public class CheckInDetailsFragment extends BSIFragment {

    /**
     * Override that saves the item so the view can be rebuilt later.
     * @param ourState Bundle of the Parcelable item
     */

    @Override
    public void onSaveInstanceState(Bundle ourState) {
        super.onSaveInstanceState(ourState);
        // The key "object" must match the key read back in onCreateView.
        ourState.putParcelable("object", itemReviewObject);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * A Parcelable that helps the application move data needed.
     */
    public ItemReviewObject itemReviewObject;

    /**
     * Constructor for fragment creation, setting up fragment resources,
     * forms and buttons
     */
    public CheckInDetailsFragment() {
        submit_fields_list = new ArrayList<>();
        view_id = R.layout.fragment_item_review_details;
        fragmentHeader = "Item Details";
    }

    /**
     * Override that creates the view on Fragment creation
     * @param inflater LayoutFactory reference
     * @param container Container reference of our group
     * @param savedInstanceState Bundle we can use to resume our state on creation
     * @return our_view an inflated view instance
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View our_view = super.onCreateView(inflater, container, savedInstanceState);


        if (savedInstanceState != null) {

            // A restored state replaces any item assigned before the fragment was recreated.
            this.itemReviewObject = savedInstanceState.getParcelable("object");

        }

        // Without an item, the inflated layout is returned with no field rows.
        if (this.itemReviewObject != null) {


            LinearLayout contentLayout = (LinearLayout) our_view.findViewById(R.id.item_review_details_fragment_layout);
            LinkedList<FieldLoopObject> ourArray = new LinkedList<>();
            ourArray.add(new FieldLoopObject("Title", this.itemReviewObject.strings.get("title") ) );
            ourArray.add(new FieldLoopObject("Author", this.itemReviewObject.strings.get("author") ) );
            // Barcode and error pass through removeHTML; the other fields are shown as received.
            ourArray.add(new FieldLoopObject("Barcode", this.helperFunctions.removeHTML(this.itemReviewObject.strings.get("barcode")) ) );
            // Only the error row gets the red colour. getActivity() is usable here because
            // onCreateView runs while the fragment is attached.
            ourArray.add(new FieldLoopObject("Error", this.helperFunctions.removeHTML(this.itemReviewObject.strings.get("error")), this.getActivity().getResources().getColor(R.color.ami_red_error)));
            ourArray.add(new FieldLoopObject("Call Number", this.itemReviewObject.strings.get("callnumber") ) );
            ourArray.add(new FieldLoopObject("Status", this.itemReviewObject.strings.get("status") ) );
            ourArray.add(new FieldLoopObject("Cost", this.itemReviewObject.strings.get("cost") ) );
            ourArray.add(new FieldLoopObject("Condition", this.itemReviewObject.strings.get("condition") ) );

            LabelViewList labelViewList = new LabelViewList();
            // Rows are added to the layout in the order the returned list is iterated.
            LinkedList<LabelView> views =  labelViewList.addLabelsToView(rootActivity, ourArray);
            for(LabelView labelView : views ) {
                contentLayout.addView(labelView);
            }

        }


        return our_view;
    }
}
