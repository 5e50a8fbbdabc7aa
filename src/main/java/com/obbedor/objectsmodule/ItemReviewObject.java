/*
 * Holds one item's review fields as strings, built from an XML holding element, from a parcel, or
 * from title, barcode and error text. The XML path fills every key the map defines, then sets
 * item_id from the element's "id" value. populatePatronFields can afterwards copy five values from
 * a PatronObject into the patron_ keys. Only the string map crosses a parcel, in
 * ItemReviewObjectStrings key order.
 */
package com.obbedor.objectsmodule;

import android.os.Parcel;
import android.os.Parcelable;

import obbedor.xmlparsermodule.XMLParser;

import java.util.LinkedHashMap;

import org.w3c.dom.Element;

public class ItemReviewObject extends BSIParcelObject implements Parcelable {

    public Element item_review_element;
    /**
     * Kept outside the maps, so it is not written to the parcel and a copy read back starts as
     * false.
     */
    private boolean unsuccessful = false;

    public static final String key_error = "error";
    public static final String key_title = "title";
    public static final String key_item_id = "item_id";
    public static final String key_barcode = "barcode";
    public static final String key_callnumber = "callnumber";
    public static final String key_status = "status";
    public static final String key_bibid = "bibid";
    public static final String key_kitinformation = "kitinformation";
    public static final String key_cost = "cost";
    public static final String key_author = "author";
    public static final String key_condition = "condition";
    public static final String key_checkoutDate = "checkoutDate";
    public static final String key_barcodeInfoCode = "barcodeInfoCode";
    public static final String key_patron_name = "patron_name";
    public static final String key_patron_barcode = "patron_barcode";
    public static final String key_patron_branch = "patron_branch";
    public static final String key_patron_report_class = "patron_report_class";
    public static final String key_LastCheckedOutTo = "LastCheckedOutTo";
    public static final String key_hasActiveBooking = "hasActiveBooking";
    public static final String key_hasmessages = "hasmessages";
    public static final String key_patron_media_id = "patron_media_id";
    public static final String key_readingLevel = "readingLevel";

    public ItemReviewObject(){}

    /**
     * Installs the key map before reading, since reading fills only existing keys in their order;
     * the element and the unsuccessful flag are not restored.
     */
    public ItemReviewObject(Parcel source) {
        this.strings = new ItemReviewObjectStrings();
        CreateParcelObjectForMap(source);
    }

    /**
     * Only title, barcode and error are set; the other nineteen keys stay null.
     */
    public ItemReviewObject(String item_title, String item_barcode, String body) {
        this.strings = new ItemReviewObjectStrings();
        this.strings.put( key_title, item_title );
        this.strings.put( key_barcode, item_barcode );
        this.strings.put( key_error, body );
    }

    public ItemReviewObject(Element holding) {
        XMLParser BSIXMLParser = new XMLParser();

        this.strings = new ItemReviewObjectStrings();
        item_review_element = holding;
        populateObjectMaps( item_review_element );

        // The element's "id" value is stored under the item_id key
        String item_id = BSIXMLParser.getValue(holding, "id");
        // populateObjectMaps looked up an "item_id" value, but the element's identifier is read
        // from "id", so that value replaces whatever the first pass found.
        this.strings.put( key_item_id, item_id );
    }

    public boolean isUnsuccessful() {
        return unsuccessful;
    }

    public void setUnsuccessful(boolean unsuccessful) {
        this.unsuccessful = unsuccessful;
    }

    /**
     * Copies name, barcode, branch, report class and picture media id from the patron's string
     * map, overwriting any values the XML pass gave these keys; a key missing from the patron map
     * yields null.
     */
    public void populatePatronFields(PatronObject pobj) {
        this.strings.put(key_patron_name, pobj.strings.get(PatronObject.key_name));
        this.strings.put(key_patron_barcode, pobj.strings.get(PatronObject.key_barcode));
        this.strings.put(key_patron_branch, pobj.strings.get(PatronObject.key_branch));
        this.strings.put(key_patron_report_class, pobj.strings.get(PatronObject.key_patronreportclass));
        this.strings.put(key_patron_media_id, pobj.strings.get(PatronObject.key_patronPictureMediaId));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeObjectToParcelFromMap(dest);
    }

    public static final Parcelable.Creator<ItemReviewObject> CREATOR =
            new Parcelable.Creator<ItemReviewObject>() {
                public ItemReviewObject createFromParcel(Parcel in) {
                    return new ItemReviewObject(in);
                }

                public ItemReviewObject[] newArray(int size) {
                    return new ItemReviewObject[size];
                }
            };

    /**
     * Twenty-two keys in parcel order with error last; the patron keys are already present, so the
     * copy from PatronObject replaces entries rather than adding new ones and the parcel order
     * stays fixed.
     */
    public static class ItemReviewObjectStrings extends LinkedHashMap<String, String> {
        public ItemReviewObjectStrings() {
            this.put( key_title, null );
            this.put( key_item_id, null );
            this.put( key_barcode, null );
            this.put( key_callnumber, null );
            this.put( key_status, null );
            this.put( key_bibid, null );
            this.put( key_kitinformation, null );
            this.put( key_cost, null );
            this.put( key_author, null );
            this.put( key_condition, null );
            this.put( key_checkoutDate, null );
            this.put( key_barcodeInfoCode, null );
            this.put( key_hasmessages, null );
            this.put( key_LastCheckedOutTo, null );
            this.put( key_hasActiveBooking, null );
            this.put( key_readingLevel, null );
            this.put( key_patron_name, null );
            this.put( key_patron_barcode, null );
            this.put( key_patron_branch, null );
            this.put( key_patron_report_class, null );
            this.put( key_patron_media_id, null);
            this.put( key_error, null );
        }
    }
}
