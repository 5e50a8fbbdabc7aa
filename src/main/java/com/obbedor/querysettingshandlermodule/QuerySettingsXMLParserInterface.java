/*
 * Callbacks through which the settings parser hands back one value or an error header and body.
 */
package com.obbedor.querysettingshandlermodule;

public interface QuerySettingsXMLParserInterface {
    void query_settings_xml_parser_results(String value);
    void query_settings_xml_parser_error(String error_header, String error_body);
}
