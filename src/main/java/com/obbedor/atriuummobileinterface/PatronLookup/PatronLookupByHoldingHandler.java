/*
 * Asks the server which patron holds an item and relays the outcome to a
 * PatronLookupByHoldingHandlerInterface listener. lookupPatron sends the request with this handler
 * as callback. The reply goes to patronLookupByHoldingXMLParser, which itself runs a second,
 * barcode-based lookup before calling back here. Both parser callbacks and a failed connection map
 * onto the listener's two methods, so the listener gets either a patron or no result, never error
 * details.
 */
package com.obbedor.atriuummobileinterface.PatronLookup;

import android.content.Context;

import obbedor.connectionlibrarymodule.ConnectionLibrary;
import obbedor.connectionlibrarymodule.ConnectionLibraryInterface;

import com.obbedor.amihandlermodule.AMIHandler;
import com.obbedor.helperfunctionsmodule.HelperFunctions;
import com.obbedor.objectsmodule.PatronObject;
import com.obbedor.xmllibrarymodule.XMLLibrary;

public class PatronLookupByHoldingHandler extends AMIHandler implements ConnectionLibraryInterface, PatronLookupByHoldingXMLParserInterface {
    private PatronLookupByHoldingXMLParser patronLookupByHoldingXMLParser;
    private PatronLookupByHoldingHandlerInterface patronLookupByHoldingHandlerInterface;

    public PatronLookupByHoldingHandler(Context context){
        connectionLibrary = new ConnectionLibrary(context);
        helperFunctions = new HelperFunctions(context);
        xmlLibrary = new XMLLibrary(context);
        patronLookupByHoldingXMLParser = new PatronLookupByHoldingXMLParser(context);
    }

    public void setPatronLookupByHoldingHandlerInterface(PatronLookupByHoldingHandlerInterface patronLookupByHoldingHandlerInterface){
        this.patronLookupByHoldingHandlerInterface = patronLookupByHoldingHandlerInterface;
    }

    public void setPatronLookupByHoldingXMLParser(PatronLookupByHoldingXMLParser patronLookupByHoldingXMLParser){
        this.patronLookupByHoldingXMLParser = patronLookupByHoldingXMLParser;
    }

    /**
     * Unlike the barcode handler, an empty barcode is not checked here and still sends a request.
     */
    public void lookupPatron(String barcode){
        connectionLibrary.setOur_callback_interface(this);
        connectionLibrary.setOur_xml(xmlLibrary.createPatronLookupByHoldingXML(barcode));
        connectionLibrary.setOur_url(helperFunctions.createURL());
        connectionLibrary.connect();
    }

    @Override
    public void handle_successful_connection(String data){
        // The parser listener is set on each reply, so a parser supplied through the setter still
        // reports back to this handler.
        patronLookupByHoldingXMLParser.setPatronLookupByHoldingXMLParserInterface(this);
        patronLookupByHoldingXMLParser.setData(data);
        patronLookupByHoldingXMLParser.parse();
    }

    @Override
    public void handle_unsuccessful_connection(String error_title, String error_body){
        // The error title and body are dropped, so the listener sees a failed connection exactly
        // as it sees a missing patron.
        patronLookupByHoldingHandlerInterface.search_patron_by_holding_no_result();
    }

    @Override
    public void patron_lookup_by_holding_xml_parser_no_result(){
        patronLookupByHoldingHandlerInterface.search_patron_by_holding_no_result();
    }

    @Override
    public void patron_lookup_by_holding_xml_parser_result(PatronObject patronObject){
        patronLookupByHoldingHandlerInterface.search_patron_by_holding_result(patronObject);
    }
}
