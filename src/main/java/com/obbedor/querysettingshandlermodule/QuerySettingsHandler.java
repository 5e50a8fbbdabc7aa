/*
 * Sends a query for one named setting and relays the answer to a QuerySettingsHandlerInterface
 * listener. query_settings builds the request from the inherited helpers and registers this object
 * as the connection callback. A successful reply goes to the QuerySettingsXMLParser together with
 * the stored setting name, and the parser calls back into this class, which forwards either the
 * value or an error. Connection failures reach the listener through the same error method as parse
 * errors. The listener must be set before a reply arrives, since each callback calls it directly.
 */
package com.obbedor.querysettingshandlermodule;

import android.content.Context;
import android.util.Log;

import obbedor.connectionlibrarymodule.ConnectionLibrary;
import obbedor.connectionlibrarymodule.ConnectionLibraryInterface;
import obbedor.settingshelpermodule.SettingsHelper;

import com.obbedor.amihandlermodule.AMIHandler;
import com.obbedor.helperfunctionsmodule.HelperFunctions;
import com.obbedor.objectsmodule.MarkItemObject;
import com.obbedor.xmllibrarymodule.XMLLibrary;

public class QuerySettingsHandler extends AMIHandler implements ConnectionLibraryInterface, QuerySettingsXMLParserInterface {

    private final String TAG = "QuerySettingsHandler";
    private String settingName;
    private MarkItemObject markItemObject;
    private String barcode;
    private QuerySettingsXMLParser querySettingsXMLParser;
    private QuerySettingsHandlerInterface querySettingsHandlerInterface;

    /**
     * Fills the connection, helper, XML and settings fields inherited from AMIHandler and makes a
     * default parser, which setQuerySettingsXMLParser can replace.
     */
    public QuerySettingsHandler(Context context) {
        connectionLibrary = new ConnectionLibrary(context);
        helperFunctions = new HelperFunctions(context);
        xmlLibrary = new XMLLibrary(context);
        settingsHelper = new SettingsHelper(context);
        querySettingsXMLParser = new QuerySettingsXMLParser(context);
    }

    public void setQuerySettingsHandlerInterface(QuerySettingsHandlerInterface in_interface) {
        this.querySettingsHandlerInterface = in_interface;
    }

    public void setQuerySettingsXMLParser(QuerySettingsXMLParser inXMLParser) {
        this.querySettingsXMLParser = inXMLParser;
    }

    public void setMarkItemObject(MarkItemObject markItemObject) {
        this.markItemObject = markItemObject;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    /**
     * The key is kept in settingName because the parser needs it after the reply arrives. An empty
     * key sends no request, and then no callback follows.
     */
    public void query_settings(String key_setting) {
        this.barcode = "";
        if (!key_setting.isEmpty()) {
            this.settingName = key_setting;
            connectionLibrary.setOur_callback_interface(this);
            connectionLibrary.setOur_url(helperFunctions.createURL());
            connectionLibrary.setOur_xml(xmlLibrary.createQuerySettingsXML(key_setting));
            connectionLibrary.connect();
        }
    }

    public void handle_successful_connection(String data) {
        Log.i(TAG, "Successful connection!");
        Log.i(TAG, data);
        // The parser's listener, data and setting name are set again on each reply, so a
        // replacement parser needs no setup of its own.
        querySettingsXMLParser.setQuerySettingsXMLParserInterface(this);
        querySettingsXMLParser.setData(data);
        querySettingsXMLParser.setSettingName(settingName);
        querySettingsXMLParser.parse();
    }

    @Override
    public void handle_unsuccessful_connection(String error_title, String error_body) {
        querySettingsHandlerInterface.query_settings_error_found(error_title, error_body);
    }

    @Override
    public void query_settings_xml_parser_results(String value) {
        querySettingsHandlerInterface.query_settings_results_found(value);
    }

    @Override
    public void query_settings_xml_parser_error(String error_header, String error_body) {
        querySettingsHandlerInterface.query_settings_error_found(error_header, error_body);
    }
}
