/*
 * Turns a server reply into one ItemReviewObject and reports it through
 * item_review_xml_parser_item_found, once on each path through parse. parse checks the inherited
 * document after super.parse(). A missing document, no response element, no Holdings element, or a
 * response that failed or carries errors each become an error object built with the stored
 * barcode. Otherwise the first Holdings element becomes the item. The listener and barcode must be
 * set before parse.
 */
package com.obbedor.atriuummobileinterface.ItemReview;

import obbedor.xmlparsermodule.XMLParser;

import com.obbedor.objectsmodule.ItemReviewObject;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ItemReviewXMLParser extends XMLParser {
    private ItemReviewXMLParserInterface itemReviewXMLParserInterface;
    /**
     * Replaced on every parse. getItemReviewObject returns whichever object the last parse built.
     */
    private ItemReviewObject itemReviewObject;
    private String barcode;

    public void setItemReviewXMLParserInterface(ItemReviewXMLParserInterface itemReviewXMLParserInterface){
        this.itemReviewXMLParserInterface = itemReviewXMLParserInterface;
    }

    public void setItemReviewObject(ItemReviewObject itemReviewObject){
        this.itemReviewObject = itemReviewObject;
    }

    public void setBarcode(String barcode){
        this.barcode = barcode;
    }

    public ItemReviewObject getItemReviewObject(){
        return this.itemReviewObject;
    }

    /**
     * The header goes in first, the barcode second and the body third, the same order the handler
     * uses for its connection error objects.
     */
    public void createErrorReviewObject(String error_header, String error_body){
        itemReviewObject = new ItemReviewObject(error_header, barcode, error_body);
    }

    @Override
    public void parse(){
        super.parse();
        if(document == null){
            createErrorReviewObject("No Response", "No document response from server");
            itemReviewXMLParserInterface.item_review_xml_parser_item_found(itemReviewObject);
        }
        else {
            parseItemReviewXML();
        }
    }

    public void parseItemReviewXML(){
        NodeList responses = getResponses(document);
        if(responses.getLength() == 0){
            createErrorReviewObject("No Response","No response from the server");
            itemReviewXMLParserInterface.item_review_xml_parser_item_found(itemReviewObject);
        }
        else{
            Element response = (Element) responses.item(0);
            String wascompleted = getWasCompleted(response);
            List errors = getDocumentErrors(response);
            // Success needs wascompleted to equal "true" exactly, with case counting, and an empty
            // errors list.
            if(wascompleted.equals("true") && errors.size() == 0){
                NodeList holdings = response.getElementsByTagName("Holdings");
                if(holdings.getLength() == 0){
                    createErrorReviewObject("No Holding", "No holding was returned");
                    itemReviewXMLParserInterface.item_review_xml_parser_item_found(itemReviewObject);
                }
                else{
                    // Only the first Holdings element is turned into an item; any others are
                    // ignored.
                    Element holding = (Element) holdings.item(0);
                    itemReviewObject = new ItemReviewObject(holding);
                    itemReviewXMLParserInterface.item_review_xml_parser_item_found(itemReviewObject);
                }
            }
            else{
                // This default remains the message when wascompleted is not "true" but the errors
                // list is empty.
                String errormessage = "The server failed to respond";
                if(errors.size() > 0){
                    String errorsListMessage = "";
                    int error_size = errors.size();
                    // Errors are joined with a newline between them and none at the end, so two
                    // errors "A" and "B" give "A\nB".
                    for(int ndx = 0; ndx < error_size; ndx++){
                        errorsListMessage += errors.get(ndx);
                        if(ndx < error_size - 1){
                            errorsListMessage += "\n";
                        }
                    }
                    errormessage = errorsListMessage;
                }
                // The title is left empty here, unlike the other error cases, which carry a short
                // header.
                createErrorReviewObject("", errormessage);
                itemReviewXMLParserInterface.item_review_xml_parser_item_found(itemReviewObject);
            }
        }
    }
}
