/*
 * Sends a batch of failed items back to the server as a resubmit request and relays the parsed
 * outcome to a ResubmitHandlerInterface. resubmit_failures builds the request from actionType and
 * failures and connects with this handler as the callback. A successful connection hands the
 * reply, action type and patron to a ResubmitXMLParser, whose results or error come back through
 * resubmit_results and resubmit_unsuccessful and are passed on.
 */
package com.obbedor.atriuummobileinterface.Resubmit;

import android.content.Context;

import obbedor.connectionlibrarymodule.ConnectionLibrary;
import obbedor.connectionlibrarymodule.ConnectionLibraryInterface;
import obbedor.settingshelpermodule.SettingsHelper;

import com.obbedor.amihandlermodule.AMIHandler;
import com.obbedor.helperfunctionsmodule.HelperFunctions;
import com.obbedor.objectsmodule.ItemReviewObject;
import com.obbedor.objectsmodule.PatronObject;
import com.obbedor.xmllibrarymodule.XMLLibrary;

import java.util.ArrayList;

/**
 * Handler for resubmitting failed transactions
 */

public class ResubmitHandler extends AMIHandler implements ConnectionLibraryInterface, ResubmitXMLParserInterface {
    public static final String TAG = "ResubmitHandler";
    /**
     * Never set by the constructors; it is passed to the parser on each successful connection, so
     * it must be assigned before the reply arrives.
     */
    public PatronObject patronObject;
    public ResubmitXMLParser resubmitXMLParser;
    public ResubmitHandlerInterface resubmitHandlerInterface;
    public ArrayList<ItemReviewObject> failures;
    public String actionType;

    /**
     * Leaves every collaborator null; the fields must be filled before any other method is used.
     */
    public ResubmitHandler() {
    }

    /**
     * Creates the collaborators but leaves resubmitHandlerInterface, actionType and failures null;
     * as public fields they must be set before resubmit_failures.
     */
    public ResubmitHandler(Context context) {
        helperFunctions = new HelperFunctions(context);
        connectionLibrary = new ConnectionLibrary(context);
        settingsHelper = new SettingsHelper(context);
        xmlLibrary = new XMLLibrary(context);
        resubmitXMLParser = new ResubmitXMLParser(context);
    }

    public ResubmitHandler(Context context, ResubmitHandlerInterface our_interface, String actionType, ArrayList<ItemReviewObject> failures) {
        helperFunctions = new HelperFunctions(context);
        connectionLibrary = new ConnectionLibrary(context);
        settingsHelper = new SettingsHelper(context);
        xmlLibrary = new XMLLibrary(context);
        resubmitHandlerInterface = our_interface;
        resubmitXMLParser = new ResubmitXMLParser(context);
        this.actionType = actionType;
        this.failures = failures;
    }

    public void resubmit_failures() {
        connectionLibrary.setOur_callback_interface(this);
        connectionLibrary.setOur_xml(xmlLibrary.createResubmitXML(actionType, failures));
        connectionLibrary.setOur_url(helperFunctions.createURL());
        connectionLibrary.connect();
    }

    @Override
    public void handle_successful_connection(String data) {
        // Action type and patron are copied on every reply, so values changed between resubmits
        // are picked up.
        resubmitXMLParser.resubmitXMLParserInterface = this;
        resubmitXMLParser.actionType = actionType;
        resubmitXMLParser.setData(data);
        resubmitXMLParser.patronObject = patronObject;
        resubmitXMLParser.parse();
    }

    @Override
    public void handle_unsuccessful_connection(String error_title, String error_body) {
        resubmitHandlerInterface.resubmit_connection_unsuccessful(error_title, error_body);
    }

    @Override
    public void resubmit_unsuccessful(String message) {
        // A parse failure is reported through the connection error callback, with a fixed title
        // and the parser's message as the body.
        resubmitHandlerInterface.resubmit_connection_unsuccessful("Unsuccessful Resubmit", message);
    }

    @Override
    public void resubmit_results(ArrayList<ItemReviewObject> successful,
                                 ArrayList<ItemReviewObject> unsuccessful,
                                 ArrayList<ItemReviewObject> overrides) {
        resubmitHandlerInterface.resubmit_results(successful, unsuccessful, overrides);
    }
}
