/*
 * Sends a check-out request that pairs a patron with one item barcode, and passes the outcome to a
 * CheckOutHandlerInterface listener. check_out_barcode builds the URL and request XML, registers
 * this object as the connection callback and connects. A successful reply is handed to
 * CheckOutXMLParser, whose three results come back through this object and are forwarded unchanged
 * to the listener, as is a failed connection. check_out_barcode takes no arguments, so the item
 * barcode, patron and override flag must all be set through their setters first.
 */
package com.obbedor.atriuummobileinterface.CheckOut;

import android.content.Context;

import obbedor.connectionlibrarymodule.ConnectionLibrary;
import obbedor.connectionlibrarymodule.ConnectionLibraryInterface;

import com.obbedor.amihandlermodule.AMIHandler;
import com.obbedor.helperfunctionsmodule.HelperFunctions;
import com.obbedor.objectsmodule.PatronObject;
import com.obbedor.xmllibrarymodule.XMLLibrary;

public class CheckOutHandler extends AMIHandler implements ConnectionLibraryInterface, CheckOutXMLParserInterface {

    private CheckOutHandlerInterface checkOutHandlerInterface;
    private String barcode;
    private PatronObject patronObject;
    private CheckOutXMLParser checkOutXMLParser;
    private boolean override;

    public CheckOutHandler(Context context) {
        connectionLibrary = new ConnectionLibrary(context);
        helperFunctions = new HelperFunctions(context);
        xmlLibrary = new XMLLibrary(context);
        checkOutXMLParser = new CheckOutXMLParser(context);
        override = false;
    }

    public void setCheckOutHandlerInterface(CheckOutHandlerInterface checkOutHandlerInterface) {
        this.checkOutHandlerInterface = checkOutHandlerInterface;
    }

    public void setPatronObject(PatronObject patronObject) {
        this.patronObject = patronObject;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setCheckOutXMLParser(CheckOutXMLParser checkOutXMLParser) {
        this.checkOutXMLParser = checkOutXMLParser;
    }

    public void setOverride(boolean override) {
        this.override = override;
    }

    public void check_out_barcode() {
        // A null item barcode throws on length(), and an empty one sends nothing, so no callback
        // fires.
        if (barcode.length() > 0) {
            //Set the classes that receive callbacks
            connectionLibrary.setOur_callback_interface(this);

            //Create url and xml
            connectionLibrary.setOur_url(helperFunctions.createURL());
            // The patron barcode comes from the patron's strings map, so a patron must be set
            // first.
            connectionLibrary.setOur_xml(xmlLibrary.createCheckOutXML(patronObject.strings.get("barcode"), barcode, override));

            connectionLibrary.connect();
        }
    }

    @Override
    public void handle_successful_connection(String data) {
        // The parser's listener is set again on every reply because setCheckOutXMLParser may have
        // swapped in a parser without one.
        checkOutXMLParser.setCheckOutXMLParserInterface(this);
        checkOutXMLParser.setItemBarcode(barcode);
        checkOutXMLParser.setData(data);
        checkOutXMLParser.parse();
    }

    @Override
    public void handle_unsuccessful_connection(String error_title, String error_body) {
        // The error title is dropped; only the body reaches the listener, together with the stored
        // item barcode.
        check_out_unsuccessful(barcode, error_body);
    }

    @Override
    public void check_out_successful(String item_barcode) {
        checkOutHandlerInterface.check_out_successful(item_barcode);
    }

    @Override
    public void check_out_unsuccessful(String item_barcode, String error_message) {
        checkOutHandlerInterface.check_out_unsuccessful(item_barcode, error_message);
    }

    @Override
    public void check_out_optional_override(String item_barcode, String override_message) {
        checkOutHandlerInterface.check_out_optional_override(item_barcode, override_message);
    }
}
