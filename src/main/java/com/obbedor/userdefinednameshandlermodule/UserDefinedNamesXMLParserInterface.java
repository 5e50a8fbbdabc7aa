/*
 * Callback through which the names parser hands its label-to-name map to the handler.
 */
package com.obbedor.userdefinednameshandlermodule;

import java.util.Map;

public interface UserDefinedNamesXMLParserInterface {
    void processUserDefinedNames(Map<String, String> fieldNamesMap);
}
