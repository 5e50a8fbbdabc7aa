/*
 * Turns the names reply into a map from original field label to new name and passes it to a
 * UserDefinedNamesXMLParserInterface listener. parse builds the document through the inherited
 * parser, and parseUserDefinedNames collects field_name entries when the reply holds a response.
 * Every path ends in one returnUserDefinedNames call, with an empty map if nothing usable was
 * found.
 */
package com.obbedor.userdefinednameshandlermodule;

import obbedor.xmlparsermodule.XMLParser;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UserDefinedNamesXMLParser extends XMLParser {

    private UserDefinedNamesXMLParserInterface userDefinedNamesXMLParserInterface;

    public UserDefinedNamesXMLParser() {

    }

    public void setUserDefinedNamesXMLParserInterface(UserDefinedNamesXMLParserInterface in_interface) {
        userDefinedNamesXMLParserInterface = in_interface;
    }

    /**
     * Searches the whole document, not just the first response, so field_name elements anywhere
     * are collected.
     */
    public NodeList getFieldNames() {
        return document.getElementsByTagName("field_name");
    }

    /**
     * Returns "" unless exactly one descendant has the tag, so two original_name elements under
     * one entry give "" and the entry is dropped. getTextContent joins the text of all nested
     * nodes.
     */
    public String getNameByTag(Element field_name, String tagName) {
        String returned_string = "";
        NodeList originalNames = field_name.getElementsByTagName(tagName);
        if (originalNames.getLength() == 1) {
            Element originalName = (Element) originalNames.item(0);
            returned_string = originalName.getTextContent();
        }
        return returned_string;
    }

    @Override
    public void parse() {
        super.parse();
        // A reply that is not a document still ends the lookup, with no names.
        if (document != null) {
            parseUserDefinedNames();
        } else {
            returnUserDefinedNames(new HashMap<String, String>());
        }
    }

    public void parseUserDefinedNames() {
        NodeList responses = getResponses(document);
        Map<String, String> fieldNamesMap = new HashMap<String, String>();
        if (responses.getLength() > 0) {
            NodeList fieldNames = getFieldNames();
            if (fieldNames.getLength() > 0) {
                for (int i = 0; i < fieldNames.getLength(); i++) {
                    Element fieldName = (Element) fieldNames.item(i);
                    String originalName = getNameByTag(fieldName, "original_name");
                    String newName = getNameByTag(fieldName, "new_name");
                    // Entries missing either name are skipped. A repeated original name keeps the
                    // last new name, because HashMap put replaces the earlier value.
                    if (!originalName.equals("") && !newName.equals("")) {
                        fieldNamesMap.put(originalName, newName);
                    }
                }
            }
        }
        returnUserDefinedNames(fieldNamesMap);
    }

    public void returnUserDefinedNames(Map<String, String> fieldNamesMap) {
        userDefinedNamesXMLParserInterface.processUserDefinedNames(fieldNamesMap);
    }
}
