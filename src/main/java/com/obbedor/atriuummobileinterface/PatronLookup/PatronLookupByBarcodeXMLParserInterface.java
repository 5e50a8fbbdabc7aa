/*
 * Receives the outcome of a patron-by-barcode parse, split by whether zero, one or several patrons
 * came back.
 */
package com.obbedor.atriuummobileinterface.PatronLookup;

import com.obbedor.objectsmodule.PatronObject;

import java.util.ArrayList;

public interface PatronLookupByBarcodeXMLParserInterface {

    void parse_patron_barcode_no_results();

    void parse_patron_barcode_one_result(PatronObject patronObject);

    void parse_patron_barcode_multiple_results(ArrayList<PatronObject> patronObjectArrayList);
}
