/*
 * Fetches the list of entities from the server and hands it to a listener. acquire_entities gives
 * the connection library this object as its callback, a URL and a request body, then connects. The
 * connection answers through handle_successful_connection or handle_unsuccessful_connection. A
 * successful reply goes to the parser, with this object as the parser's listener, and the parser
 * answers through parser_entities or no_results_found. The handler passes these on as
 * entities_found or no_entities_found, so the handler interface must be set before any reply
 * arrives.
 */
package com.obbedor.atriuummobileinterface.EntityResponsibleFor;

import android.content.Context;
import android.util.Log;

import obbedor.connectionlibrarymodule.ConnectionLibrary;
import obbedor.connectionlibrarymodule.ConnectionLibraryInterface;

import com.obbedor.amihandlermodule.AMIHandler;
import com.obbedor.helperfunctionsmodule.HelperFunctions;
import com.obbedor.objectsmodule.EntityResponsibleForObject;
import com.obbedor.xmllibrarymodule.XMLLibrary;

import java.util.ArrayList;

public class EntityResponsibleForHandler extends AMIHandler implements ConnectionLibraryInterface, EntityResponsibleForXMLParserInterface {

    //Interface
    private EntityResponsibleForHandlerInterface entityResponsibleForHandlerInterface;

    //Format Classes
    private EntityResponsibleForXMLParser entityResponsibleForXMLParser;

    /**
     * connectionLibrary, xmlLibrary and helperFunctions are not declared here, so they are fields
     * inherited from AMIHandler, filled in for this context.
     */
    public EntityResponsibleForHandler(Context ourContext) {
        super();
        connectionLibrary = new ConnectionLibrary(ourContext);
        xmlLibrary = new XMLLibrary(ourContext);
        helperFunctions = new HelperFunctions(ourContext);
        entityResponsibleForXMLParser = new EntityResponsibleForXMLParser();
    }

    public void setEntityResponsibleForHandlerInterface(EntityResponsibleForHandlerInterface ourEntityResponsibleForHandlerInterface) {
        entityResponsibleForHandlerInterface = ourEntityResponsibleForHandlerInterface;
    }

    /**
     * Replaces the parser built in the constructor; handle_successful_connection uses whichever
     * parser is set at that moment.
     */
    public void setEntityResponsibleForXMLParser(EntityResponsibleForXMLParser ourEntityResponsibleForXMLParser) {
        entityResponsibleForXMLParser = ourEntityResponsibleForXMLParser;
    }

    public void acquire_entities() {

        //Acquire Entity Responsible For List
        connectionLibrary.setOur_callback_interface(this);
        // The URL and the XML body are both set before connect(), so the request is complete when
        // it is sent.
        connectionLibrary.setOur_url(helperFunctions.createURL());
        connectionLibrary.setOur_xml(xmlLibrary.createEntityResponsibleForXML());
        connectionLibrary.connect();

    }

    public void handle_successful_connection(String data) {

        Log.i("ERFH", "Data: " + data);
        // The listener is set again on every reply, so a parser injected through the setter still
        // reports back to this handler.
        entityResponsibleForXMLParser.setEntityResponsibleForXMLParserInterface(this);
        entityResponsibleForXMLParser.setData(data);
        entityResponsibleForXMLParser.parse();


    }

    /**
     * The error title and message are not passed on; the listener only learns that no entities are
     * available.
     */
    public void handle_unsuccessful_connection(String error_title, String error_message) {
        entityResponsibleForHandlerInterface.no_entities_found();

    }

    public void parser_entities(ArrayList<EntityResponsibleForObject> entities) {

        Log.i("ERFH", "Entities found: " + entities.size());
        entityResponsibleForHandlerInterface.entities_found(entities);
    }

    @Override
    public void no_results_found() {
        Log.i("ERFH", "No results found");
        // Parse failures take the same route as connection failures, so the listener cannot tell
        // them apart.
        handle_unsuccessful_connection("No Entities Found", "No entities found on server");
    }
}
