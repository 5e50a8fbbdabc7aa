/*
 * Sends a log-off request with no result for callers. log_off points the connection library at the
 * log-off URL with an empty XML body and this object as callback. Both connection callbacks ignore
 * what comes back.
 */
package com.obbedor.logoffhandlermodule;

import android.content.Context;

import obbedor.connectionlibrarymodule.ConnectionLibrary;
import obbedor.connectionlibrarymodule.ConnectionLibraryInterface;

import com.obbedor.amihandlermodule.AMIHandler;
import com.obbedor.helperfunctionsmodule.HelperFunctions;

public class LogOffHandler extends AMIHandler implements ConnectionLibraryInterface
{
    private LogOffHandlerInterface logOffHandlerInterface;

    public LogOffHandler(Context context)
    {
        super();

        // Only the connection library and helper functions are created, and log_off sets no
        // ignore-SSL option on the connection.
        connectionLibrary = new ConnectionLibrary(context);
        helperFunctions = new HelperFunctions(context);
    }

    public void setLogOffHandlerInterface(LogOffHandlerInterface in_interface) {
        logOffHandlerInterface = in_interface;
    }

    public void log_off()
    {
        connectionLibrary.setOur_callback_interface(this);
        connectionLibrary.setOur_url(helperFunctions.createLogOffURL());
        connectionLibrary.setOur_xml("");
        connectionLibrary.connect();
    }

    //Override
    //Ignore the result
    @Override
    public void handle_unsuccessful_connection(String error_title, String error_body) { }
    //Override
    //Ignore the result
    @Override
    public void handle_successful_connection(String data) { }

}
