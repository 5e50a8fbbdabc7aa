/*
 * Callbacks through which the name lookup parser reports no patrons, exactly one patron, or
 * several.
 */
package com.obbedor.atriuummobileinterface.PatronLookup;

import com.obbedor.objectsmodule.PatronObject;

import java.util.ArrayList;

public interface PatronLookupByNameXMLParserInterface {
    void parse_patron_name_no_results();
    void parse_patron_name_one_result(PatronObject patronObject);
    void parse_patron_name_multiple_results(ArrayList<PatronObject> returned_patrons);
}
