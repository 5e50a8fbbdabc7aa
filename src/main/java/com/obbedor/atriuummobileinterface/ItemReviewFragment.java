/*
 * Takes an item barcode, typed or scanned into edit_item_review, sends it through
 * ItemReviewHandler and opens an ItemReviewDetailsFragment with the result. A barcode arriving
 * through myHandleMessage, or left in scanned_barcode when the scanner resumes, is written into
 * the field and submitted through click_action, which calls review_item and then clears the field.
 * review_item disables the field and sets isInProgress until item_review_item_found arrives.
 * onResume reapplies the enabled or disabled state from that flag.
 */
package com.obbedor.atriuummobileinterface;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.obbedor.atriuummobileinterface.Helpers.TabEnums;
import com.obbedor.atriuummobileinterface.ItemReview.ItemReviewHandler;
import com.obbedor.atriuummobileinterface.ItemReview.ItemReviewHandlerInterface;
import com.obbedor.honeywellscannerfragmentmodule.HoneywellScannerFragment;
import com.obbedor.objectsmodule.ItemReviewObject;

import java.util.Arrays;

public class ItemReviewFragment extends HoneywellScannerFragment
        implements  ItemReviewHandlerInterface
{
    private ItemReviewHandler itemReviewHandler;
    private EditText barcode_edit;

    public ItemReviewFragment() {
        submit_fields_list = Arrays.asList( R.id.edit_item_review );
        view_id = R.layout.fragment_item_review;
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
    }

    @Override
    public void onViewCreated( View view, @Nullable Bundle savedInstanceState )
    {
        super.onViewCreated(view, savedInstanceState);
        // A new handler is made each time the view is created; review_item registers this fragment
        // as its callback before every request.
        itemReviewHandler = new ItemReviewHandler( getActivity( ) );
        // Found through the activity after the view exists; click_action and the scan paths assume
        // it is not null.
        barcode_edit = (EditText) rootActivity.findViewById( R.id.edit_item_review );
        barcode_edit.requestFocus();
    }

    @Override
    public void click_action( Integer field_id )
    {
        super.click_action( field_id );
        review_item();
        // Cleared only after review_item has read and sent the value.
        barcode_edit.setText( "" );
    }

    @Override
    public void onResumeScannerFragment()
    {
        super.onResumeScannerFragment();

        // A barcode held while paused is submitted once here, then cleared so a later resume does
        // not send it again.
        if( scanned_barcode != null )
        {
            // Marks the fragment visible, so the reply re-enables the field instead of showing a
            // toast.
            weAreVisible = true;
            barcode_edit.setText( scanned_barcode );
            click_action( barcode_edit.getId() );
            scanned_barcode = null;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Restores the loading state if a request was still pending when the fragment was paused.
        if( isInProgress )
        { disableItemReview(); }
        else
        { enableItemReview(); }
    }

    @Override
    public void onPauseScannerFragment()
    {
        super.onPauseScannerFragment();
    }

    public void setItemReviewHandler( ItemReviewHandler itemReviewHandler )
    {
        this.itemReviewHandler = itemReviewHandler;
    }

    public EditText getEditItemReview()
    {
        return (EditText) getActivity().findViewById( R.id.edit_item_review );
    }

    public ProgressBar getEditItemReviewProgress()
    {
        return (ProgressBar) getActivity().findViewById( R.id.edit_item_review_indicator );
    }

    public String getEditItemReviewValue()
    {
        return getEditItemReview().getText( ).toString();
    }

    public void disableItemReview()
    {
        EditText editText = getEditItemReview();
        editText.setAlpha( .5f );
        editText.setEnabled( false );

        ProgressBar editTextProgress = getEditItemReviewProgress();
        editTextProgress.setVisibility( View.VISIBLE );
    }

    public void enableItemReview()
    {
        EditText editText = getEditItemReview();
        editText.setAlpha( 1 );
        editText.setEnabled( true );

        ProgressBar editTextProgress = getEditItemReviewProgress();
        editTextProgress.setVisibility( View.GONE );
    }

    public void review_item( )
    {
        String itemReviewValue = getEditItemReviewValue();

        // Empty text sends nothing and leaves the field enabled.
        if( itemReviewValue.length() > 0 )
        {
            // let's disable the itemReview
            disableItemReview( );

            isInProgress = true;

            itemReviewHandler.setItemReviewHandlerInterface( this );
            itemReviewHandler.setBarcode( itemReviewValue );
            itemReviewHandler.review_barcode();
        }
    }

    @Override
    public void item_review_item_found( ItemReviewObject itemReviewObject )
    {
        isInProgress = false;

        // While visible, the field is re-enabled; otherwise a toast reports the result.
        if( weAreVisible )
        { enableItemReview(); }
        else
        { helperFunctions.createToast( rootActivity.getString( R.string.toast_item_review ) ); }

        ItemReviewDetailsFragment itemReviewDetailsFragment = new ItemReviewDetailsFragment();
        itemReviewDetailsFragment.itemReviewObject = itemReviewObject;
        itemReviewDetailsFragment.fragmentHeader = "Review Details";
        // The details fragment is pushed onto the ITEM_REVIEW tab whether or not this fragment is
        // visible.
        bsiFragmentInterface.addFragment( itemReviewDetailsFragment, TabEnums.ITEM_REVIEW );
    }

    @Override
    public boolean myHandleMessage( String scannedValue )
    {
        // A null scan skips the submit but is still passed to the base class.
        if( scannedValue != null )
        {
            weAreVisible = true;
            barcode_edit.setText( scannedValue );
            click_action( barcode_edit.getId() );
            scanned_barcode = null;
        }

        return super.myHandleMessage(scannedValue);
    }
}
