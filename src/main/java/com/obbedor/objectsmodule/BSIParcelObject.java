package com.obbedor.objectsmodule;

import android.os.Parcel;

import obbedor.xmlparsermodule.XMLParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.w3c.dom.Element;

// Parent object for the parcelable objects.
// Using a HashMap since that, with the XMLParser, allows us to just grab the document's
// record node, pass it in, and any key that exists will be populated.
// These parcelable object classes are for passing data from activity to activity

public class BSIParcelObject {

    /**
     * Keys decide which fields are read and written. LinkedHashMap keeps insertion order, and that
     * order is the parcel layout, because a Parcel stores values without names.
     */
    public LinkedHashMap<String, String> strings = new LinkedHashMap<>();
    public LinkedHashMap<String, ArrayList> arrays = new LinkedHashMap<>();

    public String TAG = "BSIParcelObject";

    // Could not match an element with each key, but if it exists, it will get populated.
    public void populateObjectMaps(Element xml_element) {
        XMLParser bsixmlParser = new XMLParser();
        String field_value;
        // Go through the String Map
        for (String field_name : strings.keySet()) {
            // get the normal strings that the maps need to be populated with
            field_value = bsixmlParser.getValue(xml_element, field_name);
            // Replacing the value of an existing key leaves the key set unchanged, so this put is
            // allowed during iteration.
            strings.put(field_name, field_value);
        }
    }

    // Reads the map values from the parcel in key order
    public void CreateParcelObjectForMap(Parcel parcel) {
        // go through each key list and add it to it's list field
        for (String field_name : strings.keySet()) {
            strings.put(field_name, parcel.readString());
        }
        // Arrays are read after strings, matching the write order below.
        for (String field_name : arrays.keySet()) {
            arrays.put(field_name, parcel.readArrayList(List.class.getClassLoader()));
        }
    }

    // Writes the map values to the parcel in key order
    public void writeObjectToParcelFromMap(Parcel parcel) {
        // go through each key list and write it from the object's field maps
        for (String field_name : strings.keySet()) {
            parcel.writeString(strings.get(field_name));
        }
        for (String field_name : arrays.keySet()) {
            parcel.writeList(arrays.get(field_name));
        }
    }
}
