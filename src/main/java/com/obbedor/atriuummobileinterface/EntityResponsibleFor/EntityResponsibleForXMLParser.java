/*
 * Turns the server's XML reply into EntityResponsibleForObject items and reports them to a
 * listener. parse lets the XMLParser base build the document, then parseEntitiesResponse checks
 * the first response element for completion and errors. If both checks pass, it builds one object
 * for each entity element inside that response. Each call to parse ends in exactly one callback:
 * parser_entities with the list, or no_results_found. The listener must therefore be set before
 * parse.
 */
package com.obbedor.atriuummobileinterface.EntityResponsibleFor;

import android.util.Log;

import obbedor.xmlparsermodule.XMLParser;

import com.obbedor.objectsmodule.EntityResponsibleForObject;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EntityResponsibleForXMLParser extends XMLParser {

    // Interface
    private EntityResponsibleForXMLParserInterface entityResponsibleForXMLParserInterface;

    //Entities
    private ArrayList<EntityResponsibleForObject> our_returned_entities = new ArrayList<EntityResponsibleForObject>();

    public void setEntityResponsibleForXMLParserInterface(EntityResponsibleForXMLParserInterface ourEntityResponsibleForXMLParserInterface) {
        this.entityResponsibleForXMLParserInterface = ourEntityResponsibleForXMLParserInterface;
    }

    public ArrayList<EntityResponsibleForObject> getOur_returned_entities() {
        return our_returned_entities;
    }

    @Override
    public void parse() {
        super.parse();

        // document is inherited and is filled in by super.parse, which must run first.
        if (document == null) {
            entityResponsibleForXMLParserInterface.no_results_found();
        } else {

            parseEntitiesResponse();

        }


    }

    public void parseEntitiesResponse() {

        Log.i("ERFXMLP", "Data to parse: " + data);

        NodeList response_nodes = getResponses(document);
        if (response_nodes.getLength() == 0) {
            entityResponsibleForXMLParserInterface.no_results_found();
        } else {
            // Only the first response element is read; any later responses are ignored.
            Element first_response = (Element) response_nodes.item(0);
            String check_success = getWasCompleted(first_response);
            List errors = getDocumentErrors(first_response);
            // Success needs the completed flag to be exactly "true" and an empty error list;
            // anything else gives no_results_found.
            if (check_success.equals("true") && errors.size() == 0) {

                // getElementsByTagName finds entity elements at any depth under the response, not
                // only direct children.
                NodeList entities_nodes = first_response.getElementsByTagName("entity");
                if (entities_nodes.getLength() == 0) {
                    entityResponsibleForXMLParserInterface.no_results_found();
                } else {
                    for (int i = 0; i < entities_nodes.getLength(); i++) {

                        Element entity_element = (Element) entities_nodes.item(i);
                        EntityResponsibleForObject entityResponsibleForObject = new EntityResponsibleForObject(entity_element);
                        Log.i("ERFXMLP","Name: "+entityResponsibleForObject.strings.get("value"));
                        Log.i("ERFXMLP","Code: "+entityResponsibleForObject.strings.get("code"));

                        our_returned_entities.add(entityResponsibleForObject);

                    }

                    // Passes the field itself, the same list that getOur_returned_entities
                    // returns.
                    entityResponsibleForXMLParserInterface.parser_entities(our_returned_entities);

                }
            } else {
                entityResponsibleForXMLParserInterface.no_results_found();
            }
        }
    }

}
