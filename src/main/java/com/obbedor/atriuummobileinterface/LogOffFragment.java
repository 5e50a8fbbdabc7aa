/*
 * Shows a log-off button. When it is tapped, the button is greyed out, LogOffHandler is asked to
 * log off and, if the fragment is visible, the hosting activity is told through
 * LogOffFragmentInterface.handleLogOff. onCreateView requires the activity to implement that
 * interface and otherwise throws a ClassCastException naming the activity.
 */
package com.obbedor.atriuummobileinterface;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obbedor.bsifragmentmodule.BSIFragment;
import com.obbedor.logoffhandlermodule.LogOffHandler;
import com.obbedor.logoffhandlermodule.LogOffHandlerInterface;

public class LogOffFragment extends BSIFragment
        implements View.OnClickListener, LogOffHandlerInterface
{
    private LogOffFragmentInterface logOffFragmentInterface;
    private LogOffHandler logOffHandler;
    private Button log_off_button;

    public void setLogOffFragmentInterface( LogOffFragmentInterface in_interface )
    { logOffFragmentInterface = in_interface; }

    public void setLogOffHandler( LogOffHandler in_handler )
    { logOffHandler = in_handler; }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );

        // Made in onCreate, replacing any handler set through setLogOffHandler beforehand.
        logOffHandler = new LogOffHandler( getActivity( ).getBaseContext() );
        log_off_button = (Button) getActivity().findViewById( R.id.log_off_button );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate( R.layout.fragment_log_off, container, false );

        try
        {
            // Replaces any interface set through the setter with the hosting activity.
            logOffFragmentInterface = (LogOffFragmentInterface) rootActivity;
        }
        catch ( ClassCastException e )
        {
            throw new ClassCastException( rootActivity.toString()
                    + " must implement LogOffFragmentInterface" );
        }

        // The button from the inflated view replaces the one looked up in onCreate, and it gets
        // the click listener.
        log_off_button = (Button) v.findViewById( R.id.log_off_button );
        log_off_button.setOnClickListener( this );

        return v;
    }

    @Override
    public void onDetach( )
    {
        super.onDetach();
    }

    @Override
    public void onClick( View v )
    {
        // Only the log-off button id is handled; any other view is ignored.
        switch (v.getId())
        {
            case R.id.log_off_button:
                disable_button( log_off_button );
                log_off_click( );
                break;

            default:
                break;
        }
    }

    public void log_off_click( )
    {
        logOffHandler.log_off( );

        // The log-off request is made in every case, but the activity hears of it only while the
        // fragment is visible.
        if( weAreVisible )
        { logOffFragmentInterface.handleLogOff(); }
    }

    public void disable_button( Button our_button )
    {
        // The button is changed only while the fragment is visible and the button is not null.
        if( weAreVisible )
        {
            if( our_button != null )
            {
                our_button.setEnabled( false );
                our_button.setClickable( false );
                our_button.setAlpha( .5f );
            }
        }
    }

    public interface LogOffFragmentInterface
    { void handleLogOff(); }
}
