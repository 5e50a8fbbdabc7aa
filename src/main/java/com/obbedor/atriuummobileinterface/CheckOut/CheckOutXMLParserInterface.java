/*
 * Callbacks from CheckOutXMLParser to CheckOutHandler for the three check-out outcomes, keyed by
 * item barcode.
 */
package com.obbedor.atriuummobileinterface.CheckOut;

public interface CheckOutXMLParserInterface {

    void check_out_successful(String item_barcode);

    void check_out_unsuccessful(String item_barcode, String error_message);

    void check_out_optional_override(String item_barcode, String override_message);
}
