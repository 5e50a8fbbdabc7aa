/*
 * Callbacks from CheckInXMLParser to CheckInHandler for the three check-in outcomes, keyed by item
 * barcode.
 */
package com.obbedor.atriuummobileinterface.CheckIn;

public interface CheckInXMLParserInterface {

    void successful_check_in(String item_barcode);

    void unsuccessful_check_in(String item_barcode, String error_message);

    void override_check_in(String item_barcode, String override_message);

}
