/*
 * Keeps display names for a fixed set of patron and user-defined fields in a private
 * SharedPreferences file. Each field label serves as its preference key and its default name, so a
 * field that was never renamed reads back as its own label. values_map lists the known labels: the
 * handler uses it to filter server replies, and resetAllValues uses it to restore every default.
 */
package com.obbedor.userdefinednameshandlermodule;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class UserDefinedNamesDataStore {
    public static final String store_name = "BSI_AMI_Data_Store_User_Defined";
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public static final String BRANCH = "Patron Branch";
    public static final String CIRCULATION_CLASS = "Patron Circulation Class";
    public static final String REPORT_CLASS = "Patron Report Class";
    public static final String PATRON_NOTE = "Patron Note";
    public static final String STATE = "State";
    public static final String ZIP = "Zip Code";
    public static final String MARITAL_STATUS = "Marital Status";
    public static final String USER_DEF_1 = "User Def 1";
    public static final String USER_DEF_2 = "User Def 2";
    public static final String USER_DEF_3 = "User Def 3";
    public static final String USER_DEF_4 = "User Def 4";
    public static final String USER_DEF_5 = "User Def 5";

    /**
     * Each label maps to itself. containsKey on this map decides which names from the server are
     * stored.
     */
    public Map<String, String> values_map = new HashMap<String, String>();

    public UserDefinedNamesDataStore(Context in_context) {
        sharedPreferences = in_context.getSharedPreferences(store_name, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        populateValueMap();
    }

    /**
     * Reads use this object and writes use the editor field, so a replacement store needs its own
     * editor set too.
     */
    public void setSharedPreferences(SharedPreferences in_shared_preferences) {
        sharedPreferences = in_shared_preferences;
    }

    public void setEditor(SharedPreferences.Editor in_editor) {
        editor = in_editor;
    }

    public void populateValueMap() {
        values_map.put(BRANCH, BRANCH);
        values_map.put(CIRCULATION_CLASS, CIRCULATION_CLASS);
        values_map.put(REPORT_CLASS, REPORT_CLASS);
        values_map.put(PATRON_NOTE, PATRON_NOTE);
        values_map.put(STATE, STATE);
        values_map.put(ZIP, ZIP);
        values_map.put(MARITAL_STATUS, MARITAL_STATUS);
        values_map.put(USER_DEF_1, USER_DEF_1);
        values_map.put(USER_DEF_2, USER_DEF_2);
        values_map.put(USER_DEF_3, USER_DEF_3);
        values_map.put(USER_DEF_4, USER_DEF_4);
        values_map.put(USER_DEF_5, USER_DEF_5);
    }

    /**
     * An unknown or unset id falls back to the id itself, so "Zip Code" returns "Zip Code" until
     * it is renamed.
     */
    public String getUserDefValue(String user_def_id) {
        return sharedPreferences.getString(user_def_id, user_def_id);
    }

    public void setUserDefValue(String user_def_id, String new_value) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // without reporting a failure.
        editor.putString(user_def_id, new_value).apply();
    }

    public void resetUserDefValue(String user_def_id) {
        setUserDefValue(user_def_id, user_def_id);
    }

    /**
     * The map's values equal its keys, so this writes each label back as its own name.
     */
    public void resetAllValues() {
        for (String value: values_map.values()) {
            resetUserDefValue(value);
        }
    }
}
