/*
 * Callbacks through which LogOnHandler reports a log-on's success or failure.
 */
package com.obbedor.logonhandlermodule;

public interface LogOnHandlerInterface
{
    void log_on_successful();
    void log_on_failure(String error_title, String error_body, Boolean isSSLError);
}
