/*
 * Shows a list of entities fetched through EntityResponsibleForHandler and saves the one the user
 * taps as a setting before going back. On first creation, restoreInstanceState registers the
 * fragment as the handler's callback and calls acquire_entities. The handler answers through
 * entities_found or no_entities_found, which may run before or after the view exists, so those
 * callbacks and onViewCreated share the entities list, entities_message and initializing_entities.
 * While a request is pending, the progress bar replaces the list and orientation is locked.
 * onSaveInstanceState keeps the list and message, so a recreated fragment reads them back instead
 * of fetching again.
 */
package com.obbedor.atriuummobileinterface;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbedor.atriuummobileinterface.EntityResponsibleFor.EntityResponsibleForHandler;
import com.obbedor.atriuummobileinterface.EntityResponsibleFor.EntityResponsibleForHandlerInterface;
import com.obbedor.atriuummobileinterface.Helpers.EntityResponsibleForListAdapter;
import com.obbedor.bsifragmentmodule.BSIFragment;
import com.obbedor.objectsmodule.EntityResponsibleForObject;

import java.util.ArrayList;

public class EntityResponsibleForFragment extends BSIFragment
        implements AdapterView.OnItemClickListener, EntityResponsibleForHandlerInterface
{
    /**
     * Created in restoreInstanceState unless one was injected through the setter first; it is
     * always given this fragment as its callback before acquire_entities.
     */
    private EntityResponsibleForHandler entityResponsibleForHandler;

    /**
     * Starts empty so onViewCreated can build an adapter before any result arrives; setEntities or
     * the saved bundle replace the whole list.
     */
    private ArrayList<EntityResponsibleForObject> entities = new ArrayList<>();
    private EntityResponsibleForListAdapter entityResponsibleForListAdapter;

    private AbsListView mListView;
    /**
     * Stays empty until no_entities_found runs; a non-empty value is what makes onViewCreated
     * install the empty view.
     */
    public String entities_message = "";
    /**
     * When false, restoreInstanceState neither fetches nor restores anything.
     */
    public boolean initialize_entities = true;
    /**
     * True from the fetch request until either callback arrives; onViewCreated checks it so a view
     * built mid-request shows the progress bar.
     */
    public boolean initializing_entities = false;

    private String key_entities_list = "key_entities_list";
    private String key_entities_message = "key_entities_message";
    private ProgressBar entities_indicator;
    public String TAG = "ERFF";

    public EntityResponsibleForHandler getEntityResponsibleForHandler() {
        return entityResponsibleForHandler;
    }

    public void setEntityResponsibleForHandler(EntityResponsibleForHandler entityResponsibleForHandler) {
        this.entityResponsibleForHandler = entityResponsibleForHandler;
    }

    public ArrayList<EntityResponsibleForObject> getEntities() {
        return entities;
    }

    public void setEntities(ArrayList<EntityResponsibleForObject> entities) {
        this.entities = entities;
    }

    public AbsListView getmListView() {
        return mListView;
    }

    public void setmListView(AbsListView mListView) {
        this.mListView = mListView;
    }

    /**
     * Looks the bar up in the activity on each call, so it is null while the layout is not
     * attached; setProgressVisibility checks for that.
     */
    public ProgressBar getEntities_indicator() {
        return (ProgressBar)rootActivity.findViewById(R.id.entity_responsible_for_indicator);
    }

    public void setEntities_indicator(ProgressBar entities_indicator) {
        this.entities_indicator = entities_indicator;
    }

    public ListView getEntityLayoutList() {
        return (ListView)rootActivity.findViewById(R.id.fragment_entity_responsible_for_list);
    }

    public EntityResponsibleForFragment() {
        submit_fields_list = new ArrayList<>( );
        view_id = R.layout.fragment_entity_responsible_for;
        fragmentHeader = "Entity Responsible For";
    }

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        fragmentHeader = "Entities Responsible For";
        // Runs before the view exists, so the fetch starts early and a quick reply is kept in the
        // fields until onViewCreated.
        restoreInstanceState( savedInstanceState );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState )
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate( R.layout.fragment_entity_responsible_for, container, false );

        mListView = (AbsListView) view.findViewById( R.id.fragment_entity_responsible_for_list );
        // Taps land in onItemClick, which maps the position into entities.
        mListView.setOnItemClickListener( this );

        return view;
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );

        // if we are in the process of initializing the entities
        // then let's enable the progress circle
        if( initializing_entities )
        {
            setProgressVisibility( true );
        }

        // Wraps whatever list is current: the empty starting list, a list restored from the
        // bundle, or a result delivered before the view existed.
        entityResponsibleForListAdapter = new EntityResponsibleForListAdapter( getActivity( ), entities );
        mListView.setAdapter( entityResponsibleForListAdapter );

        // the empty view is only restored when a non-empty message was saved, or when no
        // entities came back before the view existed
        if( savedInstanceState == null )
        {
            // Without saved state, a message left by an earlier no_entities_found is applied now
            // by calling it again, which also installs the empty view and an empty adapter.
            if( entities_message.length() > 0 )
            { no_entities_found(); }
            return;
        }

        // A bundle without the message key leaves the list as it is.
        if( savedInstanceState.getString( key_entities_message ) == null )
        { return; }

        if( savedInstanceState.getString( key_entities_message ).length() > 0 )
        {
            mListView.setEmptyView( getActivity( ).findViewById( R.id.fragment_entity_responsible_for_empty ) );
            setEmptyText( );
        }
    }

    @Override
    public void onSaveInstanceState( Bundle savedInstanceState ) {
        super.onSaveInstanceState(savedInstanceState);

        // Save the entities and the empty message to instance state
        savedInstanceState.putParcelableArrayList( key_entities_list, entities );
        savedInstanceState.putString( key_entities_message, entities_message );
    }

    public void restoreInstanceState( @Nullable Bundle savedInstanceState )
    {
        if( initialize_entities )
        {
            if( savedInstanceState == null )
            {
                // nothing saved yet - request the entities from the handler
                initializing_entities = true;

                if( entityResponsibleForHandler == null )
                { entityResponsibleForHandler = new EntityResponsibleForHandler( rootActivity ); }

                entityResponsibleForHandler.setEntityResponsibleForHandlerInterface( this );

                entityResponsibleForHandler.acquire_entities();
            }
            else {
                // The restored list replaces the starting empty list; onViewCreated then wraps it
                // in the adapter.
                entities = savedInstanceState.getParcelableArrayList( key_entities_list );
                entities_message = savedInstanceState.getString( key_entities_message );
            }
        }
    }

    /**
     * true hides the list, shows the bar and locks orientation, and false does the reverse; a view
     * that cannot be found is skipped.
     */
    public void setProgressVisibility( Boolean setProgress )
    {
        ProgressBar fragment_progress_bar = getEntities_indicator();
        if( fragment_progress_bar != null )
        {
            fragment_progress_bar.setVisibility( setProgress ? View.VISIBLE : View.GONE );
        }

        ListView list_layout = getEntityLayoutList();

        if( list_layout != null )
        {
            list_layout.setVisibility( setProgress ? View.GONE : View.VISIBLE );
        }

        helperFunctions.lockOrientation( rootActivity, setProgress );

    }

    public void setEmptyText( )
    {
        if( mListView == null )
        { return; }

        // The empty view is set only in onViewCreated or no_entities_found; before that it is null
        // and the instanceof test fails, so nothing is written.
        View emptyView = mListView.getEmptyView();

        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText( entities_message );
        }
    }

    public EntityResponsibleForObject getOurSelectedEntity( int offset )
    {
        // The position maps straight into entities because the adapter is built from this same
        // list; an offset outside the list throws IndexOutOfBoundsException.
        return entities.get( offset );
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id )
    {

        EntityResponsibleForObject entityResponsibleForObject = getOurSelectedEntity( position );
        item_clicked( entityResponsibleForObject );
    }

    public void item_clicked( EntityResponsibleForObject entityResponsibleForObject )
    {
        // Stores the chosen entity's "value" and "code" strings as settings, then pops back to the
        // previous screen.
        settingsHelper.setSetting( "ENTITY_RESPONSIBLE_FOR_NAME", entityResponsibleForObject.strings.get( "value" ) );
        settingsHelper.setSetting( "ENTITY_RESPONSIBLE_FOR_CODE", entityResponsibleForObject.strings.get( "code" ) );
        rootActivity.onBackPressed();
    }

    @Override
    public void entities_found( ArrayList<EntityResponsibleForObject> entities )
    {
        initializing_entities = false;
        setProgressVisibility( false );
        // If the view does not exist yet, only the list is stored and onViewCreated later builds
        // the adapter from it.
        setEntities( entities );

        if( mListView != null )
        {
            entityResponsibleForListAdapter = new EntityResponsibleForListAdapter( getActivity( ), entities );
        }

        try
        {
            mListView.setAdapter( entityResponsibleForListAdapter );
        }
        catch ( NullPointerException e ) {
            e.printStackTrace();
        }
    }

    @Override
    public void no_entities_found()
    {
        // let's make sure we disable our locked orientation so we can travel around freely again
        initializing_entities = false;
        setProgressVisibility( false );

        // Before the view exists only the message is kept, and onViewCreated shows it.
        entities_message = "No entities found";
        // Early return keeps the message, so onViewCreated can show it once the view exists.
        if( mListView == null )
        { return; }

        mListView.setEmptyView( getActivity( ).findViewById( R.id.fragment_entity_responsible_for_empty ) );
        setEmptyText();

        // Set an empty adapter so the list shows the empty view
        ArrayList<EntityResponsibleForObject> entities = new ArrayList<>( );
        ArrayAdapter<EntityResponsibleForObject> emptyAdapter = new ArrayAdapter<>( getActivity( ), R.layout.entity_responsible_for_list_item, android.R.id.text1, entities );
        // The empty adapter has no rows, so the list shows the empty view and no item can be
        // clicked.
        mListView.setAdapter( emptyAdapter );
    }
}
