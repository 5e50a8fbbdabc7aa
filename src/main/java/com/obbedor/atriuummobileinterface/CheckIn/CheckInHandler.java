/*
 * Sends a check-in request for one item barcode and passes the outcome to a
 * CheckInHandlerInterface listener. check_in_barcode builds the URL and request XML, registers
 * this object as the connection callback and connects. A successful reply goes to
 * CheckInXMLParser, which calls back into this object; its three results are forwarded unchanged
 * to the listener, and so is a failed connection. The barcode and override fields hold the state
 * of the current request, so setOverride must come before check_in_barcode.
 */
package com.obbedor.atriuummobileinterface.CheckIn;

import android.content.Context;

import obbedor.connectionlibrarymodule.ConnectionLibrary;
import obbedor.connectionlibrarymodule.ConnectionLibraryInterface;

import com.obbedor.amihandlermodule.AMIHandler;
import com.obbedor.helperfunctionsmodule.HelperFunctions;
import com.obbedor.xmllibrarymodule.XMLLibrary;

public class CheckInHandler extends AMIHandler implements ConnectionLibraryInterface, CheckInXMLParserInterface {

    private static final String TAG = "CheckInHandler";
    /**
     * Receives every result, so it must be set before a reply arrives; the forwarding methods call
     * it without a null check.
     */
    private CheckInHandlerInterface checkInHandlerInterface;
    private String barcode;
    private boolean override = false;
    private CheckInXMLParser checkInXMLParser;

    public CheckInHandler(Context context) {
        //Instantiate Objects
        connectionLibrary = new ConnectionLibrary(context);
        helperFunctions = new HelperFunctions(context);
        xmlLibrary = new XMLLibrary(context);
        checkInXMLParser = new CheckInXMLParser(context);
    }

    public void setCheckInHandlerInterface(CheckInHandlerInterface in_interface) {
        this.checkInHandlerInterface = in_interface;
    }

    public void setCheckInXMLParser(CheckInXMLParser inXMLParser) {
        this.checkInXMLParser = inXMLParser;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setOverride(boolean override) {
        this.override = override;
    }

    /**
     * Stores the barcode so later callbacks can report it. A null barcode throws on length(), and
     * an empty one sends no request, so no callback ever fires.
     */
    public void check_in_barcode(String barcode) {
        this.barcode = barcode;
        if (barcode.length() > 0) {
            //Set the classes that receive callbacks
            connectionLibrary.setOur_callback_interface(this);

            //Create url and xml
            connectionLibrary.setOur_url(helperFunctions.createURL());
            // The override flag is read here, when the request is built, so changing it later does
            // not affect this request.
            connectionLibrary.setOur_xml(xmlLibrary.createCheckInXML(barcode, override));

            //Initiate the connection
            connectionLibrary.connect();
        }
    }

    @Override
    public void handle_successful_connection(String data) {
        // Registered again on each reply because setCheckInXMLParser may have swapped in a parser
        // that has no listener.
        checkInXMLParser.setCheckInXMLParserInterface(this);
        checkInXMLParser.setData(data);
        checkInXMLParser.setBarcode(barcode);
        checkInXMLParser.parse();
    }

    @Override
    public void handle_unsuccessful_connection(String error_title, String error_body) {
        unsuccessful_check_in(barcode, error_body);
    }

    @Override
    public void successful_check_in(String in_barcode) {
        checkInHandlerInterface.successful_check_in(in_barcode);
    }

    @Override
    public void unsuccessful_check_in(String in_barcode, String error_msg) {
        checkInHandlerInterface.unsuccessful_check_in(in_barcode, error_msg);
    }

    @Override
    public void override_check_in(String in_barcode, String error_msg) {
        checkInHandlerInterface.override_check_in(in_barcode, error_msg);
    }

}
