/*
 * Callbacks a LocationLookupHandler client implements to receive a lookup's outcome: an error with
 * an untrusted-certificate flag, or zero, one or many locations.
 */
package com.obbedor.locationshandlermodule;

import com.obbedor.objectsmodule.LocationObject;

import java.util.ArrayList;

public interface LocationLookupHandlerInterface {
    void location_lookup_error(String error_header, String error_body, Boolean isSSLError);
    void location_lookup_multiple_locations(ArrayList<LocationObject> locationObjects);
    void location_lookup_no_location();
    void location_lookup_single_location(LocationObject locationObject);
}
