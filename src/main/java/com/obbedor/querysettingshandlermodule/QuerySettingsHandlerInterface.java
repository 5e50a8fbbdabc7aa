/*
 * Callbacks that receive a queried setting's value or an error title and body.
 */
package com.obbedor.querysettingshandlermodule;

public interface QuerySettingsHandlerInterface {
    void query_settings_error_found(String error_title, String error_body);
    void query_settings_results_found(String value);
}
