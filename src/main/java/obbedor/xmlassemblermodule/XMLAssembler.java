package obbedor.xmlassemblermodule;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The XMLAssembler helps our app create an XML document if it needs one, for
 * example, to send to an XML connector/API or something. It does a pretty good job
 * of abstracting the nastiness OF XML that you have to do into some very simple
 * methods calls.
 */

public class XMLAssembler {


    /**
     * We have our document object here!
     */
    private Document document;
    /**
     * let's us know where this is coming from
     */
    private String TAG = "BSIXMLAssembler";

    /**
     * this is useful if you want to send your document as a string to a service
     * Make a string out of the document that we are currently on
     **/

    public String parseDocument () {
        // Returned as the empty string when the transform throws; the exception is only printed,
        // not rethrown.
        String assembled_string= "";
        try{
            DOMSource domSource = new DOMSource(document);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            TransformerFactory tf = TransformerFactory.newInstance();
            // An identity transformer with default output settings, so the text is the document as
            // built, with an XML declaration and no added indentation.
            Transformer transformer = tf.newTransformer();
            transformer.transform(domSource,result);
            assembled_string = writer.toString();
        }    catch (Exception ex) {
            ex.printStackTrace();
        }
        return assembled_string;
    }

    /**
     * Makes an XML document with one line of code.
     * @return Returns null if it is unable to build the document
     * but returns the document otherwise
     */
    public Document makeDocument (){
        // make a document and return it if we get past errors
        Document our_document = null;
        // On any configuration failure this returns null, and setDocument() then stores that null,
        // so later makeElement calls would throw NullPointerException.
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            // Assign our document
            our_document = db.newDocument();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        return our_document;
    }
    /**
     * Sets the document we are using.
     */
    public void setDocument(Document ourDocument) {
        document = ourDocument;
    }



    /**
     * Makes a document for you and then sets it as the document we are working on.
     */
    public void setDocument() {
        document = makeDocument();
    }

    /**
     * makeElement
     * - Make a root element
     */

    public Element makeElement (String element_name) {
        // A DOM document holds at most one root element, so a second root-level makeElement call
        // on the same document throws DOMException. Every makeElement method needs a document set
        // first.
        Element our_element = document.createElement(element_name);
        document.appendChild(our_element);
        return our_element;
    }
    /**
     * Make an element and add it to the given parent element
     */

    public Element makeElement (Element elementToAddTo, String element_name) {
        Element our_element = document.createElement(element_name);
        elementToAddTo.appendChild(our_element);
        return our_element;
    }

    public Element makeElement (String element_name, String element_value) {
        Element our_element = document.createElement(element_name);
        // The value goes into a "value" attribute, not text content; for example ("status", "ok")
        // gives <status value="ok"/>.
        our_element.setAttribute("value", element_value);

        document.appendChild(our_element);

        return our_element;
    }

    public Element makeElement (Element elementToAddTo, String element_name, String element_value) {
        Element our_element = document.createElement(element_name);
        our_element.setAttribute("value", element_value);
        elementToAddTo.appendChild(our_element);
        return our_element;
    }


    /**
     * Make an element holding the given text content,
     * then add it to the given parent element
     * */
    public Element makeContentElement (Element elementToAddTo, String element_name, String element_content) {
        Element our_element = document.createElement(element_name);

        // Text nodes are escaped when serialized, so content such as a<b is written as a&lt;b.
        our_element.appendChild(document.createTextNode(element_content));
        elementToAddTo.appendChild(our_element);
        return our_element;
    }
    /**
     * Same as the function used to create a "content" element,
     * but this one includes the "value" attribute
     * */
    public Element makeContentElement (Element elementToAddTo, String element_name, String element_content, String element_value) {
        Element our_element = document.createElement(element_name);
        our_element.setAttribute("value", element_value);
        our_element.appendChild(document.createTextNode(element_content));
        elementToAddTo.appendChild(our_element);
        return our_element;
    }
}
