/*
 * Represents the result of marking one item, with its fields and inventory counts held as strings.
 * From an XML element it fills every defined key, sets outOfOrder to an empty string and derives
 * totalCount; from title, barcode and error text it records a result whose status then follows
 * from that text. getMarkItemStatus and getMarkItemIsOutOfOrder read only the string map, so they
 * give the same answers on a copy rebuilt from a parcel.
 */
package com.obbedor.objectsmodule;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

import org.w3c.dom.Element;

public class MarkItemObject extends BSIParcelObject implements Parcelable {

    public Element mark_item_element;

    public enum StatusEnum {SUCCESS, WARNING, UNSUCCESS};

    public static final String key_error = "error";
    public static final String key_warning = "warning";
    public static final String key_title = "title";
    public static final String key_item_id = "id";
    public static final String key_barcode = "barcode";
    public static final String key_callnumber = "callnumber";
    public static final String key_status = "status";
    public static final String key_bibid = "bibid";
    public static final String key_kitinformation = "kitinformation";
    public static final String key_cost = "cost";
    public static final String key_author = "author";
    public static final String key_condition = "condition";
    public static final String key_checkoutDate = "checkoutDate";
    public static final String key_lastCheckedOutTo = "lastCheckedOutTo";
    public static final String key_seenCount = "seenCount";
    public static final String key_unseenCount = "unseenCount";
    public static final String key_lostCount = "lostCount";
    public static final String key_outOfOrderCount = "outOfOrderCount";
    public static final String key_totalCount = "totalCount";
    public static final String key_outOfOrder = "outOfOrder";
    /**
     * Stored as totalCount when the counts cannot be parsed.
     */
    public static final String error_string = "Error";

    public MarkItemObject(){}

    public MarkItemObject(Element holding) {
        this.strings = new MarkItemObjectStrings();
        mark_item_element = holding;
        populateObjectMaps(mark_item_element);
        // An empty string is neither null nor "true", so getMarkItemIsOutOfOrder returns false for
        // an object built here unless the key is set again later.
        this.strings.put(key_outOfOrder, "");
        // Integer.parseInt throws NumberFormatException on a null or non-numeric count, which the
        // catch turns into the Error marker; for seen 5, unseen 3 and lost 1 the total is "9", and
        // outOfOrderCount is not added in.
        try {
            int seenCount = Integer.parseInt(strings.get(MarkItemObject.key_seenCount));
            int unseenCount = Integer.parseInt(strings.get(MarkItemObject.key_unseenCount));
            int lostCount = Integer.parseInt(strings.get(MarkItemObject.key_lostCount));
            Integer totalCount = seenCount + unseenCount + lostCount;
            this.strings.put(key_totalCount, totalCount.toString());
        }
        catch(Exception e) {
            this.strings.put(key_totalCount, error_string);
        }
    }

    /**
     * warning stays null here, so the status is UNSUCCESS when body is non-empty and SUCCESS when
     * it is null or empty.
     */
    public MarkItemObject(String item_title, String item_barcode, String body) {
        this.strings = new MarkItemObjectStrings();
        this.strings.put( key_title, item_title );
        this.strings.put( key_barcode, item_barcode );
        this.strings.put( key_error, body );
    }

    /**
     * error decides first: null or "" gives SUCCESS whatever warning holds; otherwise a warning of
     * exactly "true" gives WARNING, and anything else, including "True" or null, gives UNSUCCESS.
     * For error "Not found" with warning "false" the result is UNSUCCESS.
     */
    public StatusEnum getMarkItemStatus() {
        StatusEnum status = StatusEnum.SUCCESS;
        String errorMessage = this.strings.get(MarkItemObject.key_error);

        //Result has error
        if ((errorMessage != null) && (!errorMessage.isEmpty())) {
            String warning = this.strings.get(MarkItemObject.key_warning);
            if ((warning != null) && (warning.equals("true")))
                status = StatusEnum.WARNING;
            else
                status = StatusEnum.UNSUCCESS;
        }
        //Result is successful
        else {
            status = StatusEnum.SUCCESS;
        }
        return status;
    }

    /**
     * True only for the exact string "true"; null, "" or "TRUE" give false.
     */
    public boolean getMarkItemIsOutOfOrder() {
        return (this.strings.get(MarkItemObject.key_outOfOrder) == null)? false : this.strings.get(MarkItemObject.key_outOfOrder).equals("true");
    }

    public MarkItemObject(Parcel source) {
        this.strings = new MarkItemObjectStrings();
        CreateParcelObjectForMap( source );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeObjectToParcelFromMap(dest);
    }

    public static final Parcelable.Creator<MarkItemObject> CREATOR =
            new Parcelable.Creator<MarkItemObject>() {
                public MarkItemObject createFromParcel(Parcel in) {
                    return new MarkItemObject(in);
                }

                public MarkItemObject[] newArray(int size) {
                    return new MarkItemObject[size];
                }
            };

    /**
     * Twenty keys in parcel order, outOfOrder last; totalCount and outOfOrder are listed so the
     * XML constructor's later puts replace existing entries.
     */
    public static class MarkItemObjectStrings extends LinkedHashMap<String, String> {
        public MarkItemObjectStrings() {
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
            this.put( key_lastCheckedOutTo, null );
            this.put( key_error, null );
            this.put( key_warning, null );
            this.put( key_seenCount, null );
            this.put( key_unseenCount, null );
            this.put( key_lostCount, null );
            this.put( key_outOfOrderCount, null );
            this.put( key_totalCount, null );
            this.put( key_outOfOrder, null);
        }
    }
}
