package com.obbedor.atriuummobileinterface.PatronLookup;

import android.content.Context;

import obbedor.connectionlibrarymodule.ConnectionLibrary;
import obbedor.connectionlibrarymodule.ConnectionLibraryInterface;

import com.obbedor.amihandlermodule.AMIHandler;
import com.obbedor.helperfunctionsmodule.HelperFunctions;
import com.obbedor.objectsmodule.PatronObject;
import com.obbedor.xmllibrarymodule.XMLLibrary;

import java.util.ArrayList;

/**
 * Handler for patron lookup
 */

public class PatronLookupByNameHandler extends AMIHandler implements ConnectionLibraryInterface,
        PatronLookupByNameXMLParserInterface {
    private static final String TAG = "PatLookByNameHand";
    private PatronLookupHandlerInterface patronLookupHandlerInterface;
    private PatronLookupByNameXMLParser patronLookupByNameXMLParser;

    /**
     * Class constructor.
     *
     * @param context
     */
    public PatronLookupByNameHandler(Context context) {
        connectionLibrary = new ConnectionLibrary(context);
        helperFunctions = new HelperFunctions(context);
        xmlLibrary = new XMLLibrary(context);
        patronLookupByNameXMLParser = new PatronLookupByNameXMLParser(context);
    }

    /**
     * Set the callback interface for us to use after we have patrons we want to return to the caller.
     *
     * @param patronLookupByNameHandlerInterface
     */
    public void setPatronLookupByNameHandlerInterface(PatronLookupHandlerInterface patronLookupByNameHandlerInterface) {
        // Must be set before lookupName, because every outcome is reported through it, including
        // the empty-name case.
        this.patronLookupHandlerInterface = patronLookupByNameHandlerInterface;
    }

    /**
     * Set the XML parser used to parse the server response.
     *
     * @param patronLookupByNameXMLParser
     */
    public void setPatronLookupByNameXMLParser(PatronLookupByNameXMLParser patronLookupByNameXMLParser) {
        this.patronLookupByNameXMLParser = patronLookupByNameXMLParser;
    }

    /**
     * Create XML from user input, create URL and communicate with server.
     * The server response is parsed by the XML parser, which reports back through the parser callbacks.
     *
     * @param name
     */
    public void lookupName(String name) {
        // An empty name never reaches the server, and the caller gets the no-results callback
        // straight away. The name must not be null.
        if (name.length() == 0) {
            patronLookupHandlerInterface.search_for_patron_no_results();
        } else {
            // Results come back through this handler's connection callbacks, not as a return
            // value.
            connectionLibrary.setOur_callback_interface(this);
            connectionLibrary.setOur_url(helperFunctions.createURL());
            connectionLibrary.setOur_xml(xmlLibrary.createPatronLookupByNameXML(name));
            // The callback, URL and XML are all set before connect, so the request goes out
            // complete.
            connectionLibrary.connect();
        }

    }

    @Override
    public void handle_successful_connection(String data) {
        // The parser is pointed back at this handler on every response, so a parser swapped in
        // through the setter still reports here.
        patronLookupByNameXMLParser.setPatronLookupByNameXMLParserInterface(this);
        patronLookupByNameXMLParser.setData(data);
        patronLookupByNameXMLParser.parse();
    }

    @Override
    public void handle_unsuccessful_connection(String error_title, String error_body) {
        // Connection failures pass their title and body on unchanged, and the parser is not
        // involved.
        patronLookupHandlerInterface.search_for_patron_unsuccessful(error_title, error_body);
    }

    /**
     * Callback from parser, Notify the caller we tried to look the patron up,
     * but there were no results
     */
    @Override
    public void parse_patron_name_no_results() {
        patronLookupHandlerInterface.search_for_patron_no_results();
    }

    /**
     * Callback from parser.  If there is only one patron found we can immediately return it to the caller.
     *
     * @param patron
     */
    @Override
    public void parse_patron_name_one_result(PatronObject patron) {
        patronLookupHandlerInterface.search_for_patron_one_result(patron);
    }

    /**
     * Callback from parser.  If there is more than one patron in the resulting list, the whole list
     * is returned to the caller.
     *
     * @param patrons
     */
    @Override
    public void parse_patron_name_multiple_results(ArrayList<PatronObject> patrons) {
        patronLookupHandlerInterface.search_for_patron_multiple_results(patrons);
    }
}
