/*
 * Receives whether the patron holding an item was found and, if so, which patron.
 */
package com.obbedor.atriuummobileinterface.PatronLookup;

import com.obbedor.objectsmodule.PatronObject;

public interface PatronLookupByHoldingHandlerInterface {
    void search_patron_by_holding_no_result();
    void search_patron_by_holding_result(PatronObject patronObject);
}
