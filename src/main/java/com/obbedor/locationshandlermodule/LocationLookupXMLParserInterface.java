/*
 * Callbacks between LocationLookupXMLParser and LocationLookupHandler. The parser calls
 * parsed_results or found_errors, and the handler itself turns the list into the found_ calls.
 */
package com.obbedor.locationshandlermodule;

import com.obbedor.objectsmodule.LocationObject;

import java.util.ArrayList;

public interface LocationLookupXMLParserInterface {
    void found_errors(String error_header, String error_body);
    void found_multiple_locations(ArrayList<LocationObject> locationObjects);
    void found_no_locations();
    void found_single(LocationObject locationObject);
    void parsed_results(ArrayList<LocationObject> entries);
    void parser_error(String error_header, String error_body);
}
