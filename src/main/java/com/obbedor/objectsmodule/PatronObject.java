/*
 * Builds a patron's record as strings plus two list slots, from an XML element or from a parcel.
 * The element constructor first fills every defined string key from the XML. It then overwrites
 * id, CanCheckOut, CantCheckOutReasons, full_address, totalFines and projectedlatefee with derived
 * values. full_address is assembled from the address, city, state and zip already in the map, so
 * it must be computed after population. The list slots are not filled from XML, only carried
 * through the parcel after all strings.
 */
package com.obbedor.objectsmodule;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import obbedor.xmlparsermodule.XMLParser;

import com.obbedor.helperfunctionsmodule.HelperFunctions;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.w3c.dom.Element;

public class PatronObject extends BSIParcelObject implements Parcelable {

    public static final String key_name = "name";
    public static final String key_pat_id = "id";
    public static final String key_barcode = "barcode";
    public static final String key_branch = "branch";
    public static final String key_CanCheckOut = "CanCheckOut";
    public static final String key_CantCheckOutReasons = "CantCheckOutReasons";
    public static final String key_patronclass = "patronclass";
    public static final String key_patronreportclass = "patronreportclass";
    public static final String key_numberItemsOut = "numberItemsOut";
    public static final String key_overItemsOutLimit = "overItemsOutLimit";
    public static final String key_totalFines = "totalFines";
    public static final String key_overFineLimit = "overFineLimit";
    public static final String key_patronPictureMediaId = "patronPictureMediaId";
    public static final String key_patronalert = "patronalert";
    public static final String key_patronnote = "patronnote";
    public static final String key_pat_lexile = "pat_lexile";
    public static final String key_pat_f_and_p = "pat_f_and_p";
    public static final String key_address = "address";
    public static final String key_city = "city";
    public static final String key_state = "state";
    public static final String key_zip = "zip";
    public static final String key_homephone = "homephone";
    public static final String key_workphone = "workphone";
    public static final String key_otherphone = "otherphone";
    public static final String key_patroncomment = "patroncomment";
    public static final String key_refundnotice = "refundnotice";
    public static final String key_patroncardexpires = "patroncardexpires";
    public static final String key_cardexpired = "cardexpired";
    public static final String key_birthdate = "birthdate";
    public static final String key_firstname = "firstname";
    public static final String key_lastname = "lastname";
    public static final String key_full_address = "full_address";
    public static final String key_projectedlatefee = "projectedlatefee";
    public static final String key_emailaddress = "emailaddress";
    public static final String key_maritalstatus = "maritalstatus";
    public static final String key_userdef1 = "userdef1";
    public static final String key_userdef2 = "userdef2";
    public static final String key_userdef3 = "userdef3";
    public static final String key_userdef4 = "userdef4";
    public static final String key_userdef5 = "userdef5";
    public static final String key_overOverdueLimit ="overOverdueLimit";
    public static final String key_circClassAllowsOverride = "circClassAllowsOverride";

    public static final String key_array_items_checked_out = "items_checked_out";
    public static final String key_array_fines = "fines";

    public Element patron_element;
    /**
     * Set only by the Context and Element constructor; the parcel and empty constructors leave it
     * null.
     */
    private XMLParser parser;

    public PatronObject(){}

    public PatronObject(Context context, Element patron_element) {

        parser = new XMLParser();

        this.patron_element = patron_element;

        HelperFunctions _helper_functions = new HelperFunctions(context);

        this.strings = new PatronObjectStrings();
        // Both maps are replaced before population so the key set and parcel order match what the
        // Parcel constructor installs.
        this.arrays = new PatronObjectArrays();

        populateObjectMaps(this.patron_element);

        this.strings.put(key_pat_id, parser.getValue(patron_element, key_pat_id));
        this.strings.put(key_CanCheckOut, compute_can_check_out());
        this.strings.put(key_CantCheckOutReasons, compute_cant_check_out_reasons());
        // Must follow populateObjectMaps, since it reads address, city, state and zip from the map
        // rather than from the element.
        this.strings.put(key_full_address, compute_full_address());
        // Both fee values are fetched raw from the element and passed through
        // HelperFunctions.format_dollar, replacing the unformatted values population stored; this
        // is the only use of the Context.
        this.strings.put(key_totalFines, _helper_functions.format_dollar(parser.getValue(patron_element, key_totalFines)));
        this.strings.put(key_projectedlatefee, _helper_functions.format_dollar(parser.getValue(patron_element, key_projectedlatefee)));
    }
    /**
     * True only when CanCheckOut holds exactly "Yes", the form compute_can_check_out produces;
     * null gives false.
     */
    public Boolean getCanCheckOut()
    { return this.strings.get(key_CanCheckOut) != null && this.strings.get(key_CanCheckOut).equals("Yes"); }

    /**
     * A case-insensitive "true" gives "Yes"; empty or any other text gives "No", so "True" gives
     * "Yes" and "1" gives "No". Needs parser and patron_element set.
     */
    public String compute_can_check_out(){
        String can_check_out = parser.getValue(patron_element, key_CanCheckOut);
        return can_check_out.length() > 0 ? can_check_out.toUpperCase().equals("TRUE") ? "Yes" : "No" : "No";
    }

    /**
     * Passes the element's text through; length is called on the result, so like
     * compute_can_check_out it needs parser and patron_element set.
     */
    public String compute_cant_check_out_reasons(){
        String cant_check_out_reasons = parser.getValue(patron_element, key_CantCheckOutReasons);
        return cant_check_out_reasons.length() > 0 ? cant_check_out_reasons : "";
    }

    /**
     * Reads the four parts from the string map and joins those that are non-null and non-empty, in
     * the order address, city, state, zip; with none present it returns "". Example: "1 Main St",
     * "Town", "ST", "00000" give "1 Main St\nTown, ST 00000".
     */
    public String compute_full_address() {

        String full_address = "";

        String obj_address = this.strings.get(key_address);
        String obj_city    = this.strings.get(key_city);
        String obj_state   = this.strings.get(key_state);
        String obj_zip     = this.strings.get(key_zip);

        Boolean has_address = (obj_address != null && obj_address.length() > 0);
        Boolean has_city    = (obj_city != null && obj_city.length() > 0);
        Boolean has_state   = (obj_state != null && obj_state.length() > 0);
        Boolean has_zip     = (obj_zip != null && obj_zip.length() > 0);

        if(has_address) full_address = obj_address;
        // The line break goes in only when a city, state or zip follows, so an address alone has
        // no trailing newline.
        if(has_address && (has_city || has_state || has_zip)) full_address = full_address.concat("\n");
        if(has_city) full_address = full_address.concat(obj_city);
        if(has_city && has_state){
            full_address = full_address.concat(", " + obj_state);
        }
        else if(!has_city && has_state){
            full_address = full_address.concat(obj_state);
        }
        if(has_zip){
            // A space goes before the zip only after a city or state; after an address alone, zip
            // "00000" follows the newline directly, giving "1 Main St\n00000".
            if(has_city || has_state){
                full_address = full_address.concat(" ");
            }
            full_address = full_address.concat(obj_zip);
        }

        return full_address;
    }

    /**
     * Installs both key maps before reading, because reading fills only existing keys in their
     * order; patron_element and parser stay null, so the compute methods, which need them, are not
     * usable on this copy.
     */
    public PatronObject(Parcel source) {
        this.strings = new PatronObjectStrings();
        this.arrays  = new PatronObjectArrays();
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

    public static final Parcelable.Creator<PatronObject> CREATOR =
            new Parcelable.Creator<PatronObject>() {
                public PatronObject createFromParcel(Parcel in) {
                    return new PatronObject(in);
                }

                public PatronObject[] newArray(int size) {
                    return new PatronObject[size];
                }
            };

    /**
     * Forty-two string keys whose order is the parcel order for strings; the derived keys are
     * listed too, so populateObjectMaps looks them up in the element before the constructor
     * overwrites them.
     */
    public static class PatronObjectStrings extends LinkedHashMap<String, String> {
        public PatronObjectStrings() {
            this.put(key_name, null);
            this.put(key_pat_id, null);
            this.put(key_barcode, null);
            this.put(key_branch, null);
            this.put(key_CanCheckOut, null);
            this.put(key_CantCheckOutReasons, null);
            this.put(key_patronclass, null);
            this.put(key_patronreportclass, null);
            this.put(key_numberItemsOut, null);
            this.put(key_overItemsOutLimit, null);
            this.put(key_totalFines, null);
            this.put(key_overFineLimit, null);
            this.put(key_patronPictureMediaId, null);
            this.put(key_patronalert, null);
            this.put(key_patronnote, null);
            this.put(key_pat_lexile, null);
            this.put(key_pat_f_and_p, null);
            this.put(key_address, null);
            this.put(key_city, null);
            this.put(key_state, null);
            this.put(key_zip, null);
            this.put(key_homephone, null);
            this.put(key_workphone, null);
            this.put(key_otherphone, null);
            this.put(key_patroncomment, null);
            this.put(key_refundnotice, null);
            this.put(key_patroncardexpires, null);
            this.put(key_cardexpired, null);
            this.put(key_birthdate, null);
            this.put(key_firstname, null);
            this.put(key_lastname, null);
            this.put(key_full_address, null);
            this.put(key_projectedlatefee, null);
            this.put(key_emailaddress, null);
            this.put(key_maritalstatus, null);
            this.put(key_userdef1, null);
            this.put(key_userdef2, null);
            this.put(key_userdef3, null);
            this.put(key_userdef4, null);
            this.put(key_userdef5, null);
            this.put(key_overOverdueLimit, null);
            this.put(key_circClassAllowsOverride, null);
        }
    }

    /**
     * Both entries start null and stay so on the XML path, since population only walks the string
     * map; the parcel carries them in this order after the strings.
     */
    public static class PatronObjectArrays extends LinkedHashMap<String, ArrayList> {
        public PatronObjectArrays() {
            this.put(key_array_items_checked_out, null);
            this.put(key_array_fines, null);
        }
    }
}
