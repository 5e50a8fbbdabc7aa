package obbedor.xmlparsermodule;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads server XML: parse() turns data into document, then the getters search it by tag name.
 * Missing elements or attributes come back as empty strings rather than null.
 */
public class XMLParser  {
    private static final String generic_error = "Error Response From Server";

    /**
     * the Document that we are going to be working with if we need one
     */
    public Document document;

    /**
     * a string that should be valid XML
     */
    public String data;


    /**
     * A Tag to keep our output identifiable and known
     */
    private static String TAG = "BSIXMLParser"; // output tag for debug statements

    /**
     * Sets the raw XML string to parse.
     */
    public void setData(String input_string) {
        data = input_string;
    }

    public String getData() {
        return data;
    }

    public Document getDocument() {
        return document;
    }

    public void setDocument(Document document) {
        this.document = document;
    }



    /**
     * This function will return an XML document object
     * when we give it a well-formatted XML string.
     * When we cannot give it a valid XML string
     * it returns nothing.
     *
     * @return our_document
     * A Document we can work with in Java, the String in XML if we got it.
     * @param input_xml
     * well-formed XML string
     */


    public Document getXMLDocument (String input_xml) {
        Document our_document = null;
        // Null or empty input skips parsing and returns null, the same result as malformed XML.
        if (input_xml != null && input_xml.length() != 0) {

            DocumentBuilderFactory our_document_builder_factory = DocumentBuilderFactory.newInstance();
            // keep external entities out of server responses where the parser supports it
            try {
                // Both features share one try, so if the first is unsupported the second is not
                // attempted either.
                our_document_builder_factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                our_document_builder_factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // feature not supported by this parser
            }
            // Entity references then stay as reference nodes instead of being replaced by their
            // text, and getElementValue does not read those nodes.
            our_document_builder_factory.setExpandEntityReferences(false);

            try {
                // set up our factory
                DocumentBuilder our_document_builder = our_document_builder_factory.newDocumentBuilder();
                // Any parse failure leaves our_document null; callers must check for null before
                // navigating.
                our_document = our_document_builder.parse(new InputSource(new StringReader(input_xml)));

            } catch (ParserConfigurationException ex) {
                // unparseable input leaves the document null
            } catch (IOException e) {
                // unparseable input leaves the document null
            } catch (SAXException se) {
                // unparseable input leaves the document null
            }
        }
        return our_document;
    }



    /**
     *  Gets a value for an element in our document
     *  @param our_element an XML element
     *  @param tag_name the identifier of an XML element
     *  @return the value returned by searching for the given tag name in the given XML Element
     */
    public String getValue (Element our_element, String tag_name ) {
        // getElementsByTagName searches all descendants, not only direct children, and item(0) is
        // null when none match, which getElementValue turns into "". For
        // <response><error><text>Bad</text></error></response>, getValue(response, "text") gives
        // "Bad".
        NodeList elementsInEvent = our_element.getElementsByTagName(tag_name);
        return this.getElementValue(elementsInEvent.item(0));
    }
    /**
     * Get the element value of a node
     * @param our_node the node
     * @return the first text child of the node, or an empty string
     */

    public String getElementValue (Node our_node) {
        // Only the first plain text child counts; CDATA sections, comments and nested elements are
        // skipped, so <a><b>x</b></a> yields "".
        if (our_node != null && our_node.hasChildNodes()) {
            for (Node child = our_node.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.TEXT_NODE) {
                    return child.getNodeValue();
                }
            }
        }
        return "";
    }

    /**
     * Get an attribute value from the first element found with the given tagname on a parent element
     *
     * @param parent_element top node
     * @param tagname tag name to search for a child element we will use getElementAttribute() on
     * @param our_attribute the name of an attribute we want the value of
     * @return the attribute value, or an empty string if not found
     */
    public String getAttribute (Element parent_element, String tagname, String our_attribute) {

        NodeList children_to_search = parent_element.getElementsByTagName(tagname);
        return getElementAttribute(children_to_search.item(0), our_attribute);
    }

    /**
     * Find an element's attribute and get the data from it
     * @param our_element the node to search
     * @param attribute_name_to_check the attribute name
     * @return the attribute value, or an empty string if not found
     */
    public String getElementAttribute(Node our_element, String attribute_name_to_check) {
        String value = "";
        if (our_element != null && our_element.hasAttributes()) {
            for (int i = 0 ; i < our_element.getAttributes().getLength(); i++ ) {
                Node attribute_child = our_element.getAttributes().item(i);
                // Compares the full node name, so a prefixed attribute such as x:value does not
                // match "value".
                if (attribute_child.getNodeName().equals(attribute_name_to_check)) {
                    value = attribute_child.getNodeValue();
                    return value;
                }
            }
        }
        return value;
    }

    /**
     * getResponses returns the "response" elements of the document XML
     * @param our_document the XML document
     * @return the list of response elements
     */

    public NodeList getResponses (Document our_document) {
        return our_document.getElementsByTagName("response");
    }

    public String getWasCompleted (Element our_element) {
        return getValue(our_element, "wascompleted");
    }

    /**
     * Tag names are case-sensitive, so both errorMessage and errormessage are searched. Messages
     * are grouped by tag in this order, not by document order, and an empty message becomes the
     * generic error text.
     */
    public ArrayList<String> getDocumentErrors(Element our_element) {
        ArrayList<String> errors_list = new ArrayList<>();
        NodeList errors_type_one = our_element.getElementsByTagName("error");
        if (errors_type_one.getLength() > 0) {
            for (int i = 0; i < errors_type_one.getLength(); i++) {
                Element error = (Element )errors_type_one.item(i);
                // An "error" element carries its message in a nested "text" element, whereas the
                // other two carry it as their own text.
                String error_value = getValue(error, "text");
                if (error_value.length() <= 0 ){
                    error_value = XMLParser.generic_error;
                }
                errors_list.add(error_value);
            }
        }

        NodeList errors_type_two = our_element.getElementsByTagName("errorMessage");
        if (errors_type_two.getLength() > 0) {
            for (int i = 0; i < errors_type_two.getLength(); i++) {
                Element error = (Element )errors_type_two.item(i);
                String error_value = getElementValue(error);
                if (error_value.length() <= 0 ){
                    error_value = XMLParser.generic_error;
                }
                errors_list.add(error_value);
            }
        }

        NodeList errors_type_three = our_element.getElementsByTagName("errormessage");
        if (errors_type_three.getLength() > 0) {
            for (int i = 0; i < errors_type_three.getLength(); i++) {
                Element error = (Element )errors_type_three.item(i);
                String error_value = getElementValue(error);
                if (error_value.length() <= 0 ){
                    error_value = XMLParser.generic_error;
                }
                errors_list.add(error_value);
            }
        }

        return errors_list;
    }

    /**
     * use setDocumentFromData to turn a raw string that you got from transmission to an actual XML doc we can use,
     * manage, navigate through with our functions and all that
     */
    public void setDocumentFromData () {
        // Replaces any document already held; a null or unparseable data string leaves document
        // null.
        this.document = getXMLDocument(this.data);
    }


    /**
     * sometimes it is nice that we can reference a single overall parse method
     * */
    public void parse() {
        setDocumentFromData();
    }


    /**
     * Collects the error messages of the first response in our document.
     * @return our_errors
     */
    public ArrayList<String> getErrorMessagesList() {
        ArrayList<String> our_errors = new ArrayList<>();
        // The document must be set first, since getResponses on a null document throws
        // NullPointerException. Only the first "response" element is examined.
        NodeList responses = this.getResponses(document);
        if (responses.getLength() > 0 ) {
            Element response = (Element) responses.item(0);
            our_errors = this.getDocumentErrors(response);

        }
        return our_errors;
    }


}
