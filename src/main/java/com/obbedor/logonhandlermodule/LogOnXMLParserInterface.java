package com.obbedor.logonhandlermodule;

public interface LogOnXMLParserInterface {
    //Methods
    //If log on was unsuccessful
    void log_on_unsuccessful(String header, String body);
    //If log on was successful
    void log_on_successful();
}
