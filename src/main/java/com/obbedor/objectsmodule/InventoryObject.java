/*
 * Carries one inventory's fields as strings, filled from an XML element, rebuilt from a parcel, or
 * set directly from a name and error text. Every constructor except the empty one installs
 * InventoryObjectStrings first, because population and parcel reading only visit keys that map
 * already holds. Only the string map crosses a parcel, in that map's key order, so a copy read
 * back has inventory_element null.
 */
package com.obbedor.objectsmodule;

import android.os.Parcel;
import android.os.Parcelable;

import obbedor.xmlparsermodule.XMLParser;

import java.util.LinkedHashMap;

import org.w3c.dom.Element;

public class InventoryObject extends BSIParcelObject implements Parcelable {

    public Element inventory_element;

    public static final String key_error        = "error";
    public static final String key_inventory_id = "id";
    public static final String key_filter       = "filter";
    public static final String key_filter_code  = "filterCode";
    public static final String key_name         = "name";
    public static final String key_start_time   = "startTime";
    public static final String key_worker_id    = "workerID";
    public static final String key_location_id  = "locationID";
    public static final String key_seen_count   = "seenCount";
    public static final String key_unseen_count = "unseenCount";
    public static final String key_lost_count   = "lostCount";
    public static final String key_total_count  = "totalCount";
    public static final String key_outOfOrder_count   = "outOfOrderCount";

    /**
     * Keeps the inherited empty maps, so a parcel written from this object holds no fields.
     */
    public InventoryObject(){}

    public InventoryObject(Element inventory) {
        XMLParser BSIXMLParser = new XMLParser();

        this.strings = new InventoryObjectStrings();
        inventory_element  = inventory;
        populateObjectMaps( inventory_element );

        // The "id" value is read again and stored separately
        String inventory_id = BSIXMLParser.getValue(inventory, key_inventory_id);
        // Stores the element's "id" value over the entry populateObjectMaps set for the same key.
        this.strings.put( key_inventory_id, inventory_id );
    }

    public InventoryObject(Parcel source) {
        this.strings = new InventoryObjectStrings();
        CreateParcelObjectForMap( source );
    }

    /**
     * For a result with no element: only name and error are set, and every other key stays null.
     */
    public InventoryObject(String inventory_name, String body) {
        this.strings = new InventoryObjectStrings();
        this.strings.put( key_name, inventory_name );
        this.strings.put( key_error, body );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeObjectToParcelFromMap(dest);
    }

    public static final Parcelable.Creator<InventoryObject> CREATOR =
            new Parcelable.Creator<InventoryObject>() {
                public InventoryObject createFromParcel(Parcel in) {
                    return new InventoryObject(in);
                }

                public InventoryObject[] newArray(int size) {
                    return new InventoryObject[size];
                }
            };

    /**
     * The thirteen keys are read from and written to the parcel in this order, with error last;
     * adding or moving a key changes the layout on both sides at once, since both use this class.
     */
    public static class InventoryObjectStrings extends LinkedHashMap<String, String> {
        public InventoryObjectStrings() {
            this.put( key_name, null );
            this.put( key_inventory_id, null );
            this.put( key_filter, null );
            this.put( key_filter_code, null );
            this.put( key_start_time, null );
            this.put( key_worker_id, null );
            this.put( key_location_id, null );
            this.put( key_seen_count, null );
            this.put( key_unseen_count,null);
            this.put( key_lost_count, null );
            this.put( key_total_count, null );
            this.put( key_outOfOrder_count, null);
            this.put( key_error, null );

        }
    }
}
