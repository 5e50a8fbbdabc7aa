/*
 * Receives the single result of an item review, whether it is an item or an error.
 */
package com.obbedor.atriuummobileinterface.ItemReview;

import com.obbedor.objectsmodule.ItemReviewObject;

public interface ItemReviewHandlerInterface {
    void item_review_item_found(ItemReviewObject itemReviewObject);
}
