/*
 * Lists the locations passed in the launching Intent under "locations_array" and, on a tap, saves
 * the chosen one as the default location and closes. onCreate reads the extra before it builds the
 * adapter, so the list view and getOurSelectedLocation index the same locationObjects list.
 */
package com.obbedor.atriuummobileinterface;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import obbedor.settingshelpermodule.SettingsHelper;

import com.obbedor.atriuummobileinterface.Helpers.BSIActivity;
import com.obbedor.atriuummobileinterface.Helpers.LocationListAdapter;
import com.obbedor.objectsmodule.LocationObject;

import java.util.ArrayList;

public class LocationsListingActivity extends BSIActivity
        implements AdapterView.OnItemClickListener
{
    public ArrayList<LocationObject> locationObjects;
    public LocationListAdapter locationListAdapter;
    public AbsListView absListView;
    private SettingsHelper settingsHelper;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_locations_listing );

        // Must run before the adapter is built, since the adapter wraps locationObjects.
        handle_parcelable_locations( );

        // Made here, so it replaces any helper passed to setSettingsHelper before onCreate.
        settingsHelper = new SettingsHelper( this );

        absListView = (AbsListView) findViewById( R.id.locations_list_view );
        absListView.setOnItemClickListener( this );

        locationListAdapter = new LocationListAdapter( this, locationObjects );

        absListView.setAdapter( locationListAdapter );
    }

    public void setSettingsHelper( SettingsHelper ourHelper )
    {
        settingsHelper = ourHelper;
    }

    public void handle_parcelable_locations( )
    {
        locationObjects = getIntent( ).getParcelableArrayListExtra( "locations_array" );
    }

    public LocationObject getOurSelectedLocation( int offset )
    {
        return locationObjects.get( offset );
    }

    public void setSelectedLocation( LocationObject locationObject )
    {
        // With a null location nothing is saved, but onItemClick still closes the screen.
        if( locationObject != null )
        {
            // The location code is passed as both the second and the third argument; the boolean
            // set_location setting is then set to true.
            settingsHelper.setLocationAsDefault(   locationObject.strings.get( "location_name" ),
                    locationObject.strings.get( "location_code" ),
                    locationObject.strings.get( "location_code" ) );

            settingsHelper.setBoolSetting( "set_location", true );
        }
    }

    public void closeLocationsListing()
    {
        finish( );
    }

    @Override
    public void onItemClick( AdapterView<?> parent, View view, int position, long id )
    {
        LocationObject selected_location = getOurSelectedLocation( position );
        setSelectedLocation( selected_location );
        closeLocationsListing( );
    }
}
