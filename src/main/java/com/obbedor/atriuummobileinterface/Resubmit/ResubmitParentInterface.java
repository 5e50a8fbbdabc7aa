/*
 * Callback that passes an updated pair of success and failure item lists to a listener.
 */
package com.obbedor.atriuummobileinterface.Resubmit;

import com.obbedor.objectsmodule.ItemReviewObject;

import java.util.ArrayList;

public interface ResubmitParentInterface {
    void resubmit_parent_update(ArrayList<ItemReviewObject> successes, ArrayList<ItemReviewObject> failures);
}
