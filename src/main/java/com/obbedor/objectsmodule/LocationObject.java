/*
 * Holds a location's name and code in a two-key string map and passes it between Android
 * components as a Parcelable. Both constructors install a LocationObjectStrings before anything
 * else, so the keys exist in a fixed order with null values. The parcel constructor then fills
 * that map from the parcel, and writeToParcel writes it back, both through the BSIParcelObject map
 * helpers. CREATOR lets Android rebuild single instances and arrays.
 */
package com.obbedor.objectsmodule;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

public class LocationObject extends BSIParcelObject implements Parcelable {

    public static final String key_name = "location_name";
    public static final String key_code = "location_code";

    /**
     * put replaces the null placeholders that the map's constructor added, and a LinkedHashMap
     * keeps a replaced key in its first position, so the order stays name, then code.
     */
    public LocationObject(String name, String code) {
        this.strings = new LocationObjectStrings();
        this.strings.put(key_name, name);
        this.strings.put(key_code, code);
    }

    public LocationObject(Parcel source) {
        // The key map must be in place before reading, since its order is the parcel layout.
        this.strings = new LocationObjectStrings();
        CreateParcelObjectForMap(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeObjectToParcelFromMap(dest);
    }

    public static final Parcelable.Creator<LocationObject> CREATOR =
            new Parcelable.Creator<LocationObject>() {
                public LocationObject createFromParcel(Parcel in) {
                    return new LocationObject(in);
                }

                public LocationObject[] newArray(int size) {
                    return new LocationObject[size];
                }
            };

    /**
     * Key order here is the parcel layout.
     */
    public static class LocationObjectStrings extends LinkedHashMap<String, String> {
        public LocationObjectStrings() {
            this.put(key_name, null);
            this.put(key_code, null);
        }
    }
}
