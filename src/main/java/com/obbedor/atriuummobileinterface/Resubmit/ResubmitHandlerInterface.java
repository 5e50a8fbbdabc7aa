/*
 * Callbacks for a resubmit: the parsed results split into successful, unsuccessful and overridable
 * items, or an error title and body.
 */
package com.obbedor.atriuummobileinterface.Resubmit;

import com.obbedor.objectsmodule.ItemReviewObject;

import java.util.ArrayList;

public interface ResubmitHandlerInterface {
    void resubmit_results(ArrayList<ItemReviewObject> successful,
                          ArrayList<ItemReviewObject> unsuccessful,
                          ArrayList<ItemReviewObject> overrides);
    void resubmit_connection_unsuccessful(String error_title, String error_body);
}
