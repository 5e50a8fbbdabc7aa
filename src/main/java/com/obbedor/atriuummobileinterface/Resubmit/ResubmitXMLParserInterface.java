/*
 * Callbacks the resubmit parser uses to report either one error message or three lists of item
 * results.
 */
package com.obbedor.atriuummobileinterface.Resubmit;

import com.obbedor.objectsmodule.ItemReviewObject;

import java.util.ArrayList;

public interface ResubmitXMLParserInterface {

    void resubmit_unsuccessful(String message);

    /**
     * Receives successes, failures and overrides together once a check-in or check-out parse
     * completes.
     */
    void resubmit_results(ArrayList<ItemReviewObject> successes,
                      ArrayList<ItemReviewObject> failures,
                      ArrayList<ItemReviewObject> overrides);



}
