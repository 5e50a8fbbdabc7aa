package com.obbedor.locationshandlermodule;

import obbedor.xmlparsermodule.XMLParser;

import com.obbedor.objectsmodule.LocationObject;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LocationLookupXMLParser extends XMLParser
{
    private LocationLookupXMLParserInterface locationLookupXMLParserInterface;

    public LocationLookupXMLParser()
    {
        super();
    }

    public void setLocationLookupXMLParserInterface(LocationLookupXMLParserInterface handlerInterface)
    {
        locationLookupXMLParserInterface = handlerInterface;
    }

    public LocationLookupXMLParserInterface getLocationLookupXMLParserInterface()
    {
        return locationLookupXMLParserInterface;
    }

    //Just a return call to the interface to return an ArrayList of our location objects
    public void returnParsedResults(ArrayList<LocationObject> locations)
    {
        locationLookupXMLParserInterface.parsed_results(locations);
    }

    //Just a return call to the interface to return a String explaining the parser error that occurred
    public void returnParserErrors(String error_header, String error_body) { locationLookupXMLParserInterface.found_errors(error_header, error_body); }

    //Returns a NodeList of all location elements
    public NodeList getLocationElements()
    {
        return document.getElementsByTagName("location");
    }

    public NodeList getErrorMessages()
    {
        return document.getElementsByTagName("errorMessage");
    }

    @Override
    public void parse() {
        super.parse();

        //Create an array to contain the locations we found
        //This array will be passed to the interface in the event that a parsing issue has occurred
        ArrayList<LocationObject> locations = new ArrayList<LocationObject>();

        if (document != null) {
            //Get a NodeList of location elements
            NodeList nodeList = getLocationElements();
            if (nodeList.getLength() > 0) {
                returnParsedResults(process_locations(nodeList));
            } else {
                ArrayList<String> our_errors = getErrorMessagesList();
                process_errors(our_errors);
            }
        } else {
            //document was null - Just return our blank locations list back to the interface
            returnParsedResults(locations);
        }
    }

    public ArrayList<LocationObject> process_locations(NodeList nodeList)
    {
        //Create an array to contain the locations we found
        ArrayList<LocationObject> locations = new ArrayList<LocationObject>();
        //Get how many items we've got in our NodeList
        int nodelist_len = nodeList.getLength();
        //Iterate through our NodeList, adding the name and code of each location to our ArrayList
        for (int i = 0; i < nodelist_len; i++)
        {
            Element element = (Element) nodeList.item(i);

            String name = getValue(element, "value");
            String code = getValue(element, "code");

            //Skip placeholder "none" entries
            if (!name.toLowerCase().equals("none"))
            {
                locations.add(new LocationObject(name, code));
            }
        }
        return locations;
    }

    public void process_errors(ArrayList our_errors)
    {
        String our_error = "";
        for (int i = 0; i < our_errors.size(); i++) {
            if (!our_error.isEmpty()) {
                our_error += "\n";
            }
            our_error += our_errors.get(i);
        }

        if (our_error.isEmpty()) {
            our_error = "Unknown Error";
        }
        returnParserErrors("Location Error", our_error);
    }
}
