/*
 * Receives the three check-in outcomes for an item barcode; failure and override also carry a
 * message.
 */
package com.obbedor.atriuummobileinterface.CheckIn;

public interface CheckInHandlerInterface {

    void successful_check_in(String item_barcode);

    void unsuccessful_check_in(String item_barcode, String error_message);

    void override_check_in(String item_barcode, String override_message);

}
