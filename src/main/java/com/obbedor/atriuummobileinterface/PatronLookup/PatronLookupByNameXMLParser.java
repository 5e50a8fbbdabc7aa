/*
 * Turns the server's reply to a patron name search into one of three callbacks: no results, a
 * single PatronObject, or a list of them. parse() lets the inherited XMLParser build the DOM
 * document from the data given through setData, then parsePatronNames reads the first response
 * element, checks its wascompleted flag and counts its patron elements. The callback interface
 * must be set before parse(); the handler in this document sets it, then the data, then calls
 * parse().
 */
package com.obbedor.atriuummobileinterface.PatronLookup;

import android.content.Context;

import obbedor.xmlparsermodule.XMLParser;

import com.obbedor.objectsmodule.PatronObject;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Every XML transaction needs a parser in order to discern what was returned from the server.
 */

public class PatronLookupByNameXMLParser extends XMLParser {
    /**
     * Receives the outcome; it must be set before parse() runs, since every path through parse()
     * calls it.
     */
    private PatronLookupByNameXMLParserInterface patronLookupByNameXMLParserInterface;
    private Context context;

    /**
     * Class constructor
     * @param context
     */
    public PatronLookupByNameXMLParser(Context context) {
        // Handed to each PatronObject built from a patron element.
        this.context = context;
    }

    /**
     * Set the callback interface.
     * @param patronLookupByNameXMLParserInterface
     */
    public void setPatronLookupByNameXMLParserInterface(PatronLookupByNameXMLParserInterface patronLookupByNameXMLParserInterface) {
        this.patronLookupByNameXMLParserInterface = patronLookupByNameXMLParserInterface;
    }

    @Override
    public void parse() {
        super.parse();
        // With no document to read, the search is reported as having no results rather than as an
        // error.
        if (document == null) {
            patronLookupByNameXMLParserInterface.parse_patron_name_no_results();
        } else {
            parsePatronNames();
        }
    }

    public void parsePatronNames() {
        Element response;
        Element was_completed;
        Element patron_element;
        PatronObject patronObject;

        NodeList responses = getResponses(document);
        if (responses.getLength() == 0) {
            patronLookupByNameXMLParserInterface.parse_patron_name_no_results();
        } else {
            response = (Element) responses.item(0);
            // we should have only one response, so make sure we read the first one
            NodeList were_completed = response.getElementsByTagName("wascompleted");
            if (were_completed.getLength() == 0) {
                patronLookupByNameXMLParserInterface.parse_patron_name_no_results();
            } else {
                was_completed = (Element) were_completed.item(0);
                // The flag is lowercased but not trimmed, so "TRUE" passes while " true" or an
                // empty element reports no results.
                if (!was_completed.getTextContent().toLowerCase().equals("true")) {
                    patronLookupByNameXMLParserInterface.parse_patron_name_no_results();

                } else {
                    // getElementsByTagName finds patron elements at any depth under the response,
                    // so the count covers all of them, not only direct children.
                    NodeList patrons = response.getElementsByTagName("patron");
                    if (patrons.getLength() == 0) {
                        patronLookupByNameXMLParserInterface.parse_patron_name_no_results();
                    } else if (patrons.getLength() == 1) {
                        patron_element = (Element) patrons.item(0);
                        patronObject = new PatronObject(context, patron_element);
                        patronLookupByNameXMLParserInterface.parse_patron_name_one_result(patronObject);
                    } else if (patrons.getLength() > 1) {
                        ArrayList<PatronObject> returned_list = new ArrayList<PatronObject>();
                        // Each patron element becomes its own PatronObject in document order; the
                        // length is read once before the loop.
                        for (int i = 0, patrons_length = patrons.getLength(); i < patrons_length; i++) {
                            Element patron = (Element) patrons.item(i);
                            returned_list.add(new PatronObject(context, patron));
                        }
                        patronLookupByNameXMLParserInterface.parse_patron_name_multiple_results(returned_list);
                    }
                }
            }
        }
    }
}
