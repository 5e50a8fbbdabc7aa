/*
 * Fetches server-defined names for the user-defined fields and stores them through
 * UserDefinedNamesDataStore. acquireUserDefinedFieldNames first resets every stored name to its
 * default, then sends the request with this object as the callback. The reply goes to
 * UserDefinedNamesXMLParser, which calls processUserDefinedNames with the parsed map. Whether the
 * request fails or succeeds, the listener receives a completion call with no data, so it reads the
 * names from the store afterward.
 */
package com.obbedor.userdefinednameshandlermodule;

import android.content.Context;

import obbedor.connectionlibrarymodule.ConnectionLibrary;
import obbedor.connectionlibrarymodule.ConnectionLibraryInterface;

import com.obbedor.amihandlermodule.AMIHandler;
import com.obbedor.helperfunctionsmodule.HelperFunctions;
import com.obbedor.xmllibrarymodule.XMLLibrary;

import java.util.Map;

public class UserDefinedNamesHandler extends AMIHandler implements ConnectionLibraryInterface, UserDefinedNamesXMLParserInterface {

    private UserDefinedNamesHandlerInterface userDefinedNamesHandlerInterface;
    private UserDefinedNamesDataStore userDefinedNamesDataStore;
    private UserDefinedNamesXMLParser userDefinedNamesXMLParser;

    public UserDefinedNamesHandler(Context input_context) {
        connectionLibrary = new ConnectionLibrary(input_context);
        xmlLibrary = new XMLLibrary(input_context);
        helperFunctions = new HelperFunctions(input_context);
        userDefinedNamesDataStore = new UserDefinedNamesDataStore(input_context);
        userDefinedNamesXMLParser = new UserDefinedNamesXMLParser();
    }

    public void setUserDefinedNamesDataStore(UserDefinedNamesDataStore in_store) {
        this.userDefinedNamesDataStore = in_store;
    }

    public void setUserDefinedNamesXMLParser(UserDefinedNamesXMLParser in_parser) {
        this.userDefinedNamesXMLParser = in_parser;
    }

    public void setUserDefinedNamesHandlerInterface(UserDefinedNamesHandlerInterface in_interface) {
        this.userDefinedNamesHandlerInterface = in_interface;
    }

    public void acquireUserDefinedFieldNames() {
        // Resetting before the request means a failed or partial lookup leaves the default names
        // rather than names from an earlier run.
        userDefinedNamesDataStore.resetAllValues();
        connectionLibrary.setOur_callback_interface(this);
        connectionLibrary.setOur_xml(xmlLibrary.createUserDefinedFieldNamesXML());
        connectionLibrary.setOur_url(helperFunctions.createURL());
        connectionLibrary.connect();
    }

    public void handle_successful_connection(String data) {
        userDefinedNamesXMLParser.setUserDefinedNamesXMLParserInterface(this);
        userDefinedNamesXMLParser.setData(data);
        userDefinedNamesXMLParser.parse();
    }

    /**
     * The error title and body are dropped. The caller only learns that the lookup finished, and
     * the store holds default names.
     */
    public void handle_unsuccessful_connection(String error_title, String error_body) {
        userDefinedNamesHandlerInterface.completed_user_defined_names_lookup();
    }

    /**
     * Only labels already in the store's map are written, and empty names are skipped so the label
     * reset earlier stays. For example, {"User Def 1": "Locker", "Foo": "Bar", "State": ""} stores
     * only "Locker" for "User Def 1".
     */
    public void processUserDefinedNames(Map<String, String> fieldNamesMap) {
        for(Map.Entry<String, String> entry : fieldNamesMap.entrySet()){
            String entryKey = entry.getKey();
            String entryVal = entry.getValue();
            if (userDefinedNamesDataStore.values_map.containsKey(entryKey)) {
                if (entryVal.length() != 0) {
                    userDefinedNamesDataStore.setUserDefValue(entryKey, entryVal);
                }
            }
        }
        userDefinedNamesHandlerInterface.completed_user_defined_names_lookup();
    }
}
