/*
 * Holds a name under the "value" key and a code under "code", read from an XML element or from a
 * parcel, and writes them back to a parcel in that same key order. The XML and parcel constructors
 * each install the two-key map before filling it, because the inherited filling methods only visit
 * keys the map already holds.
 */
package com.obbedor.objectsmodule;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

import org.w3c.dom.Element;

public class EntityResponsibleForObject extends BSIParcelObject implements Parcelable {

    public static final String key_name = "value";
    public static final String key_code = "code";

    /**
     * Keeps the inherited empty maps, so nothing is read or written for a parcel until strings is
     * replaced.
     */
    public EntityResponsibleForObject(){}

    public EntityResponsibleForObject(Element entity) {
        this.strings = new EntityResponsibleForObjectStrings();

        populateObjectMaps( entity );
    }

    public EntityResponsibleForObject(Parcel source) {
        this.strings = new EntityResponsibleForObjectStrings();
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

    public static final Parcelable.Creator<EntityResponsibleForObject> CREATOR =
            new Parcelable.Creator<EntityResponsibleForObject>() {
                public EntityResponsibleForObject createFromParcel(Parcel in) {
                    return new EntityResponsibleForObject(in);
                }

                public EntityResponsibleForObject[] newArray(int size) {
                    return new EntityResponsibleForObject[size];
                }
            };

    /**
     * Insertion order here fixes the parcel layout: name first, then code.
     */
    public static class EntityResponsibleForObjectStrings extends LinkedHashMap<String, String> {
        public EntityResponsibleForObjectStrings() {
            this.put(key_name, null);
            this.put(key_code, null);
        }
    }
}
