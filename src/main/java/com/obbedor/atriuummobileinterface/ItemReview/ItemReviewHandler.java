/*
 * Looks up an item by barcode on the server and, when the item is not checked in, runs a second
 * lookup for the patron holding it before reporting. review_barcode sends the request through
 * connectionLibrary. The reply reaches handle_successful_connection, which hands the raw data to
 * itemReviewXMLParser, and the parser calls back item_review_xml_parser_item_found. Error objects
 * and items with status "in" are reported at once. Otherwise patronLookupByHoldingHandler is
 * queried, and each of its callbacks reports the stored item, with patron fields filled in when a
 * patron came back. The listener and barcode must be set before review_barcode, since both are
 * read without checks.
 */
package com.obbedor.atriuummobileinterface.ItemReview;

import android.content.Context;

import obbedor.connectionlibrarymodule.ConnectionLibrary;
import obbedor.connectionlibrarymodule.ConnectionLibraryInterface;

import com.obbedor.amihandlermodule.AMIHandler;
import com.obbedor.atriuummobileinterface.PatronLookup.PatronLookupByHoldingHandler;
import com.obbedor.atriuummobileinterface.PatronLookup.PatronLookupByHoldingHandlerInterface;
import com.obbedor.helperfunctionsmodule.HelperFunctions;
import com.obbedor.objectsmodule.ItemReviewObject;
import com.obbedor.objectsmodule.PatronObject;
import com.obbedor.xmllibrarymodule.XMLLibrary;

public class ItemReviewHandler extends AMIHandler implements ConnectionLibraryInterface, ItemReviewXMLParserInterface, PatronLookupByHoldingHandlerInterface {
    private ItemReviewXMLParser itemReviewXMLParser;
    private PatronLookupByHoldingHandler patronLookupByHoldingHandler;

    /**
     * Holds the parsed item between the parser callback and the patron lookup callbacks, which
     * report and modify this same object.
     */
    private ItemReviewObject itemReviewObject;
    /**
     * Used both to build the request and as the barcode on error objects built after a failed
     * connection.
     */
    private String barcode;

    private ItemReviewHandlerInterface itemReviewHandlerInterface;

    public ItemReviewHandler(Context context){
        this.connectionLibrary = new ConnectionLibrary(context);
        this.xmlLibrary = new XMLLibrary(context);
        this.helperFunctions = new HelperFunctions(context);
        itemReviewXMLParser = new ItemReviewXMLParser();
        patronLookupByHoldingHandler = new PatronLookupByHoldingHandler(context);
    }

    public void setItemReviewHandlerInterface(ItemReviewHandlerInterface itemReviewHandlerInterface){
        this.itemReviewHandlerInterface = itemReviewHandlerInterface;
    }

    public void setItemReviewXMLParser(ItemReviewXMLParser itemReviewXMLParser){
        this.itemReviewXMLParser = itemReviewXMLParser;
    }

    public void setPatronLookupByHoldingHandler(PatronLookupByHoldingHandler patronLookupByHoldingHandler){
        this.patronLookupByHoldingHandler = patronLookupByHoldingHandler;
    }

    public void setItemReviewObject(ItemReviewObject itemReviewObject){
        this.itemReviewObject = itemReviewObject;
    }

    public void setBarcode(String barcode){
        this.barcode = barcode;
    }

    public void review_barcode(){
        // An empty barcode sends nothing and fires no callback, so the listener hears nothing back
        // for it.
        if(barcode.length() > 0){
            // The callback is set before connect so that the reply is routed to this handler's two
            // connection methods.
            connectionLibrary.setOur_callback_interface(this);
            connectionLibrary.setOur_url(helperFunctions.createURL());
            connectionLibrary.setOur_xml(xmlLibrary.createItemBarcodeLookupXML(barcode));
            connectionLibrary.connect();
        }
    }

    @Override
    public void handle_successful_connection(String data){
        itemReviewXMLParser.setItemReviewXMLParserInterface(this);
        itemReviewXMLParser.setBarcode(barcode);
        itemReviewXMLParser.setData(data);
        itemReviewXMLParser.parse();
    }

    @Override
    public void handle_unsuccessful_connection(String error_title, String error_body){
        // Connection failures are turned into an ItemReviewObject built from title, barcode and
        // body, so the listener receives one kind of result for both success and failure.
        ItemReviewObject errorObject = new ItemReviewObject(error_title, barcode, error_body);
        itemReviewHandlerInterface.item_review_item_found(errorObject);
    }

    @Override
    public void item_review_xml_parser_item_found(ItemReviewObject itemReviewObject){
        this.itemReviewObject = itemReviewObject;
        // A non-empty "error" string ends the flow here, whether it came from the parser's own
        // error objects or from the parsed holding.
        if(itemReviewObject.strings.get("error") != null && itemReviewObject.strings.get("error").length() > 0){
            itemReviewHandlerInterface.item_review_item_found(itemReviewObject);
        }
        //if it is available
        else if(this.itemReviewObject.strings.get("status") != null && this.itemReviewObject.strings.get("status").toLowerCase().equals("in")){
            itemReviewHandlerInterface.item_review_item_found(itemReviewObject);
        }
        else{
            // Any other status, including a missing one, triggers the patron lookup. It uses the
            // barcode stored in the parsed item, not the barcode field.
            patronLookupByHoldingHandler.setPatronLookupByHoldingHandlerInterface(this);
            patronLookupByHoldingHandler.lookupPatron(this.itemReviewObject.strings.get("barcode"));
        }
    }

    @Override
    public void search_patron_by_holding_no_result(){
        // Without a patron, the item is still reported, only without patron fields.
        itemReviewHandlerInterface.item_review_item_found(itemReviewObject);
    }

    @Override
    public void search_patron_by_holding_result(PatronObject patronObject){
        // Patron details are copied into the stored item before it is reported.
        itemReviewObject.populatePatronFields(patronObject);
        itemReviewHandlerInterface.item_review_item_found(itemReviewObject);
    }
}
