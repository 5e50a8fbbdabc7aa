/*
 * Shows a list of patrons and opens a follow-up screen for the tapped one. Patrons who can check
 * out go to a CheckOutFragment, and the others go to a PatronReviewFragment marked as reached from
 * lookup; both are added under the CHECK_OUT tab through bsiFragmentInterface. The list is
 * supplied by setPatronObjects, saved to the instance-state bundle and restored in onCreate, and
 * onCreateView builds the adapter from whatever list is held at that moment.
 */
package com.obbedor.atriuummobileinterface;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.obbedor.atriuummobileinterface.Helpers.PatronsListAdapter;
import com.obbedor.atriuummobileinterface.Helpers.TabEnums;
import com.obbedor.bsifragmentmodule.BSIFragment;
import com.obbedor.objectsmodule.PatronObject;

import java.util.ArrayList;

public class PatronListingFragment extends BSIFragment implements AdapterView.OnItemClickListener{
    final private static String TAG = "PatronListingFragment"; //for logging purposes only
    /**
     * The Bundle key under which the patron list is saved and restored.
     */
    final private static String key_patron_list = "key_patron_list";
    private AbsListView absListView;
    /**
     * Starts empty, so a fragment shown without setPatronObjects lists nothing.
     */
    private ArrayList<PatronObject> patronObjects = new ArrayList<PatronObject>();
    private PatronsListAdapter patronsListAdapter;

    public CheckOutFragment checkOutFragment;
    public PatronReviewFragment patronReviewFragment;


    //Getters and Setters
    public void setPatronObjects(ArrayList<PatronObject> patronObjects){this.patronObjects = patronObjects;}
    public ArrayList<PatronObject> getPatronObjects(){return this.patronObjects;}

    public AbsListView getAbsListView(){return this.absListView;}
    public PatronsListAdapter getPatronsListAdapter(){return this.patronsListAdapter;}

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Saves the current list so it survives the fragment being recreated.
        outState.putParcelableArrayList(key_patron_list, patronObjects);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.fragmentHeader = "Patron Listing";

        if(savedInstanceState != null){
            // A restored list replaces any list set before recreation, and onCreateView then
            // builds its adapter from the restored list.
            this.patronObjects = savedInstanceState.getParcelableArrayList(key_patron_list);
        }
    }//onCreate

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_patron_listing, container, false);
        absListView = (AbsListView) view.findViewById(R.id.patron_list_listview);
        absListView.setOnItemClickListener(this);

        this.patronsListAdapter = new PatronsListAdapter(getActivity(), this.patronObjects);
        this.absListView.setAdapter(this.patronsListAdapter);

        return view;
    }//onCreateView

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        // Uses the tapped position to index this fragment's own list, so that list must be in the
        // same order as the adapter's rows.
        PatronObject patronObject = patronObjects.get(position);

        // getCanCheckOut decides the route: false opens the review screen, true opens check-out.
        if(!patronObject.getCanCheckOut()){
            this.patronReviewFragment = new PatronReviewFragment();
            this.patronReviewFragment.setPatronObject(patronObject);
            this.patronReviewFragment.setFromLookup(true);
            this.bsiFragmentInterface.addFragment(this.patronReviewFragment, TabEnums.CHECK_OUT);
        }
        else{
            this.checkOutFragment = new CheckOutFragment();
            this.checkOutFragment.setPatronObject(patronObject);
            this.bsiFragmentInterface.addFragment(this.checkOutFragment, TabEnums.CHECK_OUT);
        }
    }//onItemClick

}//PatronListingFragment
