package com.obbedor.atriuummobileinterface.PatronLookup;

import com.obbedor.objectsmodule.PatronObject;

import java.util.ArrayList;

/**
 * The callback interface to be used to return information to the class that instantiates the patron lookup handler
 */

public interface PatronLookupHandlerInterface {
    /**
     * The no-results case also covers an empty name, a missing document and a response not marked
     * completed.
     */
    void search_for_patron_no_results();
    void search_for_patron_one_result(PatronObject patronObject);
    void search_for_patron_multiple_results(ArrayList<PatronObject> patronObjects);
    /**
     * Only connection errors arrive here; parse problems arrive as no results.
     */
    void search_for_patron_unsuccessful(String error_title, String error_body);
}
