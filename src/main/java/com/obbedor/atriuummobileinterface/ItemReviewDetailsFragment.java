/*
 * Displays one ItemReviewObject as a column of label views. The caller sets the public field
 * before the fragment is shown; onSaveInstanceState saves it under "object" and onCreateView reads
 * it back, so the details survive recreation. If the object has a non-empty "error" string, only
 * that error is shown, in red. Otherwise sixteen labelled values from its strings map are added in
 * a fixed order.
 */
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

public class ItemReviewDetailsFragment extends BSIFragment
{
    /**
     * Must be set before onCreateView runs; when it is null, the view is returned with no labels.
     */
    public ItemReviewObject itemReviewObject;

    public ItemReviewDetailsFragment()
    {
        submit_fields_list = new ArrayList<>( );
        view_id = R.layout.fragment_item_review_details;
        fragmentHeader = "Item Details";
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );

        outState.putParcelable( "object", itemReviewObject );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState )
    {
        View our_view = super.onCreateView( inflater, container, savedInstanceState );

        if( savedInstanceState != null )
        {
            // The saved object replaces the field, so after recreation the bundle copy is what
            // gets shown.
            itemReviewObject = savedInstanceState.getParcelable( "object" );
        }

        if( itemReviewObject != null )
        {
            // Every label is added to this container inside the view returned by the base class.
            LinearLayout contentLayout = (LinearLayout) our_view.findViewById( R.id.item_review_details_fragment_layout );

            // A null or empty error falls through to the normal detail list.
            if( itemReviewObject.strings.get( "error" ) != null
                    && itemReviewObject.strings.get( "error" ).length() > 0 )
            {
                contentLayout.addView( new LabelView( getActivity( ), "Error", itemReviewObject.strings.get( "error" ) , this.getActivity( ).getResources( ).getColor( R.color.ami_red_error ) ) );
            }
            else
            {
                // The order of this list is the order of the labels on screen, from the top down.
                LinkedList<FieldLoopObject> ourArray  = new LinkedList<>( );
                ourArray.add( new FieldLoopObject( "Title", itemReviewObject.strings.get( "title" ) ) );
                ourArray.add( new FieldLoopObject( "Barcode", itemReviewObject.strings.get( "barcode" ) ) );
                ourArray.add( new FieldLoopObject( "Call Number", itemReviewObject.strings.get( "callnumber" ) ) );
                ourArray.add( new FieldLoopObject( "Status", itemReviewObject.strings.get( "status" ) ) );
                ourArray.add( new FieldLoopObject( "Kit Information", itemReviewObject.strings.get( "kitinformation" ) ) );
                ourArray.add( new FieldLoopObject( "Cost", itemReviewObject.strings.get( "cost" ) ) );
                ourArray.add( new FieldLoopObject( "Author", itemReviewObject.strings.get( "author" ) ) );
                ourArray.add( new FieldLoopObject( "Condition", itemReviewObject.strings.get( "condition" ) ) );
                ourArray.add( new FieldLoopObject( "Checkout Date", itemReviewObject.strings.get( "checkoutDate" ) ) );
                // Only the two flag fields go through convertBooleanToYesOrNo; every other value
                // is shown as stored.
                ourArray.add( new FieldLoopObject( "Has Messages", helperFunctions.convertBooleanToYesOrNo( itemReviewObject.strings.get( "hasmessages" ) ) ) );
                ourArray.add( new FieldLoopObject( "Has Active Booking", helperFunctions.convertBooleanToYesOrNo( itemReviewObject.strings.get( "hasActiveBooking" ) ) ) );
                ourArray.add( new FieldLoopObject( "Reading Level", itemReviewObject.strings.get( "readingLevel" ) ) );
                ourArray.add( new FieldLoopObject( "Patron Branch", itemReviewObject.strings.get( "patron_branch" ) ) );
                ourArray.add( new FieldLoopObject( "Patron Name", itemReviewObject.strings.get( "patron_name" ) ) );
                ourArray.add( new FieldLoopObject( "Patron Barcode", itemReviewObject.strings.get( "patron_barcode" ) ) );
                ourArray.add( new FieldLoopObject( "Patron Report Class", itemReviewObject.strings.get( "patron_report_class" ) ) );

                LabelViewList labelViewList = new LabelViewList();
                // Builds one LabelView per entry, and the loop below adds them in the returned
                // order.
                LinkedList<LabelView> labels = labelViewList.addLabelsToView( rootActivity, ourArray );

                for( LabelView labelView : labels )
                {
                    contentLayout.addView( labelView );
                }
            }
        }

        return our_view;
    }
}
