/*
 * Reads patron records from a patron-by-barcode reply and reports how many were found through one
 * of three callbacks. parse checks the inherited document after super.parse(), then
 * parsePatronBarcodes reads the first response. A missing document, no response, no wascompleted
 * element, a wascompleted other than "true", or no patron elements all report no results. One
 * patron element gives parse_patron_barcode_one_result. More than one give a list in document
 * order. Each PatronObject is built with the context passed to the constructor.
 */
package com.obbedor.atriuummobileinterface.PatronLookup;

import android.content.Context;

import obbedor.xmlparsermodule.XMLParser;

import com.obbedor.objectsmodule.PatronObject;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PatronLookupByBarcodeXMLParser extends XMLParser {
    private PatronLookupByBarcodeXMLParserInterface patronLookupByBarcodeXMLParserInterface;
    /**
     * Kept only to build PatronObject instances from patron elements.
     */
    private Context context;

    public PatronLookupByBarcodeXMLParser(Context context){
        this.context = context;
    }

    public void setPatronLookupByBarcodeXMLParserInterface(PatronLookupByBarcodeXMLParserInterface patronLookupByBarcodeXMLParserInterface){
        this.patronLookupByBarcodeXMLParserInterface = patronLookupByBarcodeXMLParserInterface;
    }

    @Override
    public void parse(){
        super.parse();
        if(document == null){
            patronLookupByBarcodeXMLParserInterface.parse_patron_barcode_no_results();
        }
        else{
            parsePatronBarcodes();
        }
    }

    public void parsePatronBarcodes(){
        NodeList responses = getResponses(document);
        if(responses.getLength() == 0){
            patronLookupByBarcodeXMLParserInterface.parse_patron_barcode_no_results();
        }
        else {
            Element response = (Element) responses.item(0);
            // getElementsByTagName searches all descendants, so a wascompleted element nested
            // anywhere below the response counts. Only the first one is read.
            NodeList were_completed = response.getElementsByTagName("wascompleted");

            if(were_completed.getLength() == 0){
                patronLookupByBarcodeXMLParserInterface.parse_patron_barcode_no_results();
            }
            else{
                Element was_completed = (Element) were_completed.item(0);
                // Case is ignored, so "TRUE" passes, but surrounding whitespace such as " true"
                // does not.
                if(!was_completed.getTextContent().toLowerCase().equals("true")){
                    patronLookupByBarcodeXMLParserInterface.parse_patron_barcode_no_results();
                }
                else{
                    //get all the patron records and process them
                    NodeList patrons  = response.getElementsByTagName("patron");
                    if(patrons.getLength() == 0){
                        patronLookupByBarcodeXMLParserInterface.parse_patron_barcode_no_results();
                    }
                    else if(patrons.getLength() == 1){
                        Element patron_element = (Element) patrons.item(0);
                        PatronObject patronObject = new PatronObject(context, patron_element);
                        patronLookupByBarcodeXMLParserInterface.parse_patron_barcode_one_result(patronObject);
                    }
                    else if(patrons.getLength() > 1){
                        ArrayList<PatronObject> returned_list = new ArrayList<>();
                        int patrons_length = patrons.getLength();
                        // The list keeps document order, so index 0 is the first patron element in
                        // the reply.
                        for(int ndx = 0; ndx < patrons_length; ndx++){
                            Element patron = (Element) patrons.item(ndx);
                            returned_list.add(new PatronObject(context, patron));
                        }
                        patronLookupByBarcodeXMLParserInterface.parse_patron_barcode_multiple_results(returned_list);
                    }
                }
            }
        }
    }

}
