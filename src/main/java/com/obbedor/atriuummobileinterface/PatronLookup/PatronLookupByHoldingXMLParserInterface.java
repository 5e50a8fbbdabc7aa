/*
 * Receives the outcome of a holding lookup: either no patron, or the one patron reported.
 */
package com.obbedor.atriuummobileinterface.PatronLookup;

import com.obbedor.objectsmodule.PatronObject;

public interface PatronLookupByHoldingXMLParserInterface {
    void patron_lookup_by_holding_xml_parser_no_result();
    void patron_lookup_by_holding_xml_parser_result(PatronObject patronObject);
}
