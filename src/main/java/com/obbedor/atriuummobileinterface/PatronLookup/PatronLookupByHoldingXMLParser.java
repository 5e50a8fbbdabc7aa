/*
 * Finds the patron holding an item in two steps. First it reads the first patron record from the
 * holding reply, then it looks up that patron's barcode through a PatronLookupByBarcodeHandler and
 * reports the resulting PatronObject. parsePatronsByHolding reports no result for a missing
 * document, no response, a wascompleted not exactly "true", any document errors, or no patron
 * elements. Otherwise branchHandling stores the branch and barcodeHandling extracts the patron
 * barcode before the second lookup. This parser acts as the barcode handler's listener, and its
 * four outcomes fold into this parser's two callbacks.
 */
package com.obbedor.atriuummobileinterface.PatronLookup;

import android.content.Context;

import obbedor.xmlparsermodule.XMLParser;

import com.obbedor.objectsmodule.PatronObject;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PatronLookupByHoldingXMLParser extends XMLParser implements PatronLookupHandlerInterface {
    private PatronLookupByHoldingXMLParserInterface patronLookupByHoldingXMLParserInterface;
    private PatronLookupByBarcodeHandler patronLookupByBarcodeHandler;
    /**
     * Starts as "" and is overwritten only when a patron element has a branch. If a later patron
     * has no branch element, the previous value stays.
     */
    private String local_branch = "";

    public PatronLookupByHoldingXMLParser(Context context){
        this.patronLookupByBarcodeHandler = new PatronLookupByBarcodeHandler(context);
    }

    public void setPatronLookupByHoldingXMLParserInterface(PatronLookupByHoldingXMLParserInterface patronLookupByHoldingXMLParserInterface){
        this.patronLookupByHoldingXMLParserInterface = patronLookupByHoldingXMLParserInterface;
    }

    public void setPatronLookupByBarcodeHandler(PatronLookupByBarcodeHandler patronLookupByBarcodeHandler){
        this.patronLookupByBarcodeHandler = patronLookupByBarcodeHandler;
    }

    public void setLocal_branch(String local_branch){
        this.local_branch = local_branch;
    }

    public String getLocal_branch(){
        return this.local_branch;
    }

    @Override
    public void parse(){
        super.parse();
        if(document == null){
            patronLookupByHoldingXMLParserInterface.patron_lookup_by_holding_xml_parser_no_result();
        }
        else{
            parsePatronsByHolding();
        }
    }

    public void parsePatronsByHolding(){
        NodeList responses = getResponses(document);
        if(responses.getLength() == 0){
            patronLookupByHoldingXMLParserInterface.patron_lookup_by_holding_xml_parser_no_result();
        }
        else {
            Element response = (Element) responses.item(0);
            String wascompleted = getWasCompleted(response);
            List errors = getDocumentErrors(response);
            if(wascompleted.equals("true") && errors.size() == 0){
                // Stays "" when the patron element has no patron_barcode. In that case the barcode
                // handler answers with no results without contacting the server.
                String barcode = "";
                NodeList patrons = response.getElementsByTagName("patron");
                if(patrons.getLength() == 0){
                    patronLookupByHoldingXMLParserInterface.patron_lookup_by_holding_xml_parser_no_result();
                }
                else if(patrons.getLength() > 0){
                    // Only the first patron element is used, even when the reply lists several.
                    Element patron_element = (Element) patrons.item(0);

                    branchHandling(patron_element);
                    barcode = barcodeHandling(patron_element);

                    lookUpHoldingPatron(barcode);
                }
            }
            else{
                patronLookupByHoldingXMLParserInterface.patron_lookup_by_holding_xml_parser_no_result();
            }
        }
    }

    public void branchHandling(Element patron_element){
        NodeList branches = patron_element.getElementsByTagName("branch");
        if(branches.getLength() > 0){
            Element branch = (Element) branches.item(0);
            local_branch = getElementValue(branch);
        }
    }

    public String barcodeHandling(Element patron_element){
        String barcode = "";
        NodeList barcodes = patron_element.getElementsByTagName("patron_barcode");
        if(barcodes.getLength() > 0){
            Element barcode_element = (Element) barcodes.item(0);
            barcode = getElementValue(barcode_element);
        }
        return barcode;
    }

    public void lookUpHoldingPatron(String barcode){
        // This parser registers itself as listener before every lookup, so the four
        // search_for_patron callbacks below receive the result.
        patronLookupByBarcodeHandler.setPatronLookupHandlerInterface(this);
        patronLookupByBarcodeHandler.lookupBarcode(barcode);
    }

    @Override
    public void search_for_patron_unsuccessful(String error_header, String error_body){
        // A failed second lookup is reported as no result, and its error details are dropped.
        patronLookupByHoldingXMLParserInterface.patron_lookup_by_holding_xml_parser_no_result();
    }

    @Override
    public void search_for_patron_no_results(){
        patronLookupByHoldingXMLParserInterface.patron_lookup_by_holding_xml_parser_no_result();
    }

    @Override
    public void search_for_patron_one_result(PatronObject patronObject){
        patronLookupByHoldingXMLParserInterface.patron_lookup_by_holding_xml_parser_result(patronObject);
    }

    @Override
    public void search_for_patron_multiple_results(ArrayList<PatronObject> patronObjects){
        //Only the first patron is returned.
        PatronObject firstObject = patronObjects.get(0);
        // This method is reached only from the barcode parser's branch for more than one patron,
        // so the list has at least two entries and get(0) finds one.
        patronLookupByHoldingXMLParserInterface.patron_lookup_by_holding_xml_parser_result(firstObject);
    }
}
