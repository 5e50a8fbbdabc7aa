/*
 * Receives the one item or error object that each item review parse produces.
 */
package com.obbedor.atriuummobileinterface.ItemReview;

import com.obbedor.objectsmodule.ItemReviewObject;

public interface ItemReviewXMLParserInterface {
    void item_review_xml_parser_item_found(ItemReviewObject itemReviewObject);
}
