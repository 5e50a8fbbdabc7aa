/*
 * Receives the three check-out outcomes for an item barcode; failure and override also carry a
 * message.
 */
package com.obbedor.atriuummobileinterface.CheckOut;

public interface CheckOutHandlerInterface {

    void check_out_successful(String item_barcode);

    void check_out_unsuccessful(String item_barcode, String error_message);

    void check_out_optional_override(String item_barcode, String override_message);

}
