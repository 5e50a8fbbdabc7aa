/*
 * Sends a patron-by-barcode request and relays the parsed outcome to a
 * PatronLookupHandlerInterface listener. lookupBarcode builds the request XML and URL, then starts
 * connectionLibrary with this handler as callback. A successful reply goes to
 * patronLookupByBarcodeXMLParser, whose three result callbacks map one-to-one onto the listener's
 * no-result, one-result and multiple-result methods. A failed connection goes to
 * search_for_patron_unsuccessful. The listener must be set before lookupBarcode.
 */
package com.obbedor.atriuummobileinterface.PatronLookup;

import android.content.Context;

import obbedor.connectionlibrarymodule.ConnectionLibrary;
import obbedor.connectionlibrarymodule.ConnectionLibraryInterface;

import com.obbedor.amihandlermodule.AMIHandler;
import com.obbedor.helperfunctionsmodule.HelperFunctions;
import com.obbedor.objectsmodule.PatronObject;
import com.obbedor.xmllibrarymodule.XMLLibrary;

import java.util.ArrayList;

public class PatronLookupByBarcodeHandler extends AMIHandler implements ConnectionLibraryInterface, PatronLookupByBarcodeXMLParserInterface {
    private static final String TAG = "PatLookByBarcHand";
    private PatronLookupByBarcodeXMLParser patronLookupByBarcodeXMLParser;
    private PatronLookupHandlerInterface patronLookupHandlerInterface;

    public PatronLookupByBarcodeHandler(Context context){
        connectionLibrary = new ConnectionLibrary(context);
        helperFunctions = new HelperFunctions(context);
        xmlLibrary = new XMLLibrary(context);
        patronLookupByBarcodeXMLParser = new PatronLookupByBarcodeXMLParser(context);
    }

    public void setPatronLookupHandlerInterface(PatronLookupHandlerInterface patronLookupHandlerInterface){
        this.patronLookupHandlerInterface = patronLookupHandlerInterface;
    }

    public void setPatronLookupByBarcodeXMLParser(PatronLookupByBarcodeXMLParser patronLookupByBarcodeXMLParser){
        this.patronLookupByBarcodeXMLParser = patronLookupByBarcodeXMLParser;
    }

    public void lookupBarcode(String barcode){
        // An empty barcode answers with no results at once and synchronously, without contacting
        // the server.
        if(barcode.length() == 0){
            patronLookupHandlerInterface.search_for_patron_no_results();
        }
        else {
            //contact the server
            connectionLibrary.setOur_callback_interface(this);
            // This handler was registered as callback just above, so the reply comes back to
            // handle_successful_connection or handle_unsuccessful_connection.
            connectionLibrary.setOur_xml(xmlLibrary.createPatronLookupByBarcodeXML(barcode));
            connectionLibrary.setOur_url(helperFunctions.createURL());
            connectionLibrary.connect();
        }
    }

    @Override
    public void handle_successful_connection(String data){
        // The parser listener is set again on every reply, so a parser supplied through the setter
        // also reports back to this handler.
        patronLookupByBarcodeXMLParser.setPatronLookupByBarcodeXMLParserInterface(this);
        patronLookupByBarcodeXMLParser.setData(data);
        patronLookupByBarcodeXMLParser.parse();
    }

    @Override
    public void handle_unsuccessful_connection(String error_title, String error_body){
        // The error title and body are passed through unchanged, which is the only path here that
        // reports an error rather than a count.
        patronLookupHandlerInterface.search_for_patron_unsuccessful(error_title, error_body);
    }


    @Override
    public void parse_patron_barcode_no_results(){
        patronLookupHandlerInterface.search_for_patron_no_results();
    }

    @Override
    public void parse_patron_barcode_one_result(PatronObject patronObject){
        patronLookupHandlerInterface.search_for_patron_one_result(patronObject);
    }

    @Override
    public void parse_patron_barcode_multiple_results(ArrayList<PatronObject> patronObjects){
        patronLookupHandlerInterface.search_for_patron_multiple_results(patronObjects);
    }
}
