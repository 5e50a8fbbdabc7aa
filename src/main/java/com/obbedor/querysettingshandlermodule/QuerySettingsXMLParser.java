/*
 * Reads the reply to a settings query and reports one setting's value or an error to a
 * QuerySettingsXMLParserInterface listener. The caller sets the listener, data and setting name,
 * then calls parse. The inherited parser builds the document, and parseQuerySettings walks its
 * first response. Each path through parse ends in one listener call.
 */
package com.obbedor.querysettingshandlermodule;

import android.content.Context;

import obbedor.settingshelpermodule.SettingsHelper;
import obbedor.xmlparsermodule.XMLParser;

import com.obbedor.helperfunctionsmodule.HelperFunctions;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class QuerySettingsXMLParser extends XMLParser {

    private String TAG = "QuerySettingsXMLParser";
    private String settingName;
    private Context context;
    private HelperFunctions helperFunctions;
    private SettingsHelper settingsHelper;
    private String barcode;
    private boolean override;
    private QuerySettingsXMLParserInterface querySettingsXMLParserInterface;

    public QuerySettingsXMLParser(Context context) {
        this.context = context;
        helperFunctions = new HelperFunctions(context);
        settingsHelper = new SettingsHelper(context);
    }

    public void setQuerySettingsXMLParserInterface(QuerySettingsXMLParserInterface in_interface) {
        querySettingsXMLParserInterface = in_interface;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setHelperFunctions(HelperFunctions helperFunctions) {
        this.helperFunctions = helperFunctions;
    }

    public void setSettingsHelper(SettingsHelper settingsHelper) {
        this.settingsHelper = settingsHelper;
    }

    public String getSettingName() {
        return settingName;
    }

    public void setSettingName(String settingName) {
        this.settingName = settingName;
    }

    /**
     * After super.parse(), the inherited document is null when the data gave no document, and the
     * listener then gets a "No document" error instead of a lookup.
     */
    public void parse() {
        super.parse();
        if (document != null) {
            parseQuerySettings();
        }
        else {
            querySettingsXMLParserInterface.query_settings_xml_parser_error("Error", "No document");
        }
    }

    /**
     * Only the first response element is examined. A value is returned only when its completion
     * flag is the string "true", the setting name is non-empty and no errors were found. For
     * example, a completed response with two errors reports just the first error's text.
     */
    public void parseQuerySettings() {
        NodeList responses = getResponses(document);
        if (responses.getLength() > 0) {
            Element response = (Element) responses.item(0);
            ArrayList errors = getDocumentErrors(response);
            if (getWasCompleted(response).equals("true") && (!settingName.isEmpty())) {
                if (errors.isEmpty()) {
                    // The value is looked up under the first settings element, with the setting
                    // name passed to getValue as the key.
                    NodeList settings = response.getElementsByTagName("settings");
                    Element setting = (Element) settings.item(0);
                    String value = getValue(setting, settingName);
                    querySettingsXMLParserInterface.query_settings_xml_parser_results(value);
                }
                else {
                    querySettingsXMLParserInterface.query_settings_xml_parser_error("Error", errors.get(0).toString());
                }
            }
            else {
                // An incomplete response or an empty setting name gives this generic message from
                // the app's resources, and so does a reply with no responses at all.
                querySettingsXMLParserInterface.query_settings_xml_parser_error("Error", context.getString(R.string.generic_failure_error_response));
            }
        }
        else {
            querySettingsXMLParserInterface.query_settings_xml_parser_error("Error", context.getString(R.string.generic_failure_error_response));
        }
    }
}
