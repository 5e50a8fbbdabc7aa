/*
 * Receives a parsed check-out resubmit as three lists: successes with full item details, plain
 * failures and overridable failures.
 */
package com.obbedor.atriuummobileinterface.Resubmit;

import com.obbedor.objectsmodule.ItemReviewObject;

import java.util.ArrayList;

public interface ResubmitCheckOutParserInterface {
    void resubmit_check_out_complete(ArrayList<ItemReviewObject> successes,
                                           ArrayList<ItemReviewObject> failures,
                                           ArrayList<ItemReviewObject> overrides);
}
