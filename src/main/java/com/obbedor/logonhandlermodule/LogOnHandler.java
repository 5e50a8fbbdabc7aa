/*
 * Logs the user on. log_on reads the stored username and ignore_ssl setting, sends the log-on XML,
 * and passes a received body to LogOnXMLParser. The parser answers through log_on_successful or
 * log_on_unsuccessful. Parser and connection failures share handle_unsuccessful_connection, so the
 * client sees one log_on_failure callback with an SSL flag. The client interface must be set
 * before log_on.
 */
package com.obbedor.logonhandlermodule;

import android.content.Context;

import obbedor.connectionlibrarymodule.ConnectionLibrary;
import obbedor.connectionlibrarymodule.ConnectionLibraryInterface;
import obbedor.settingshelpermodule.SettingsHelper;

import com.obbedor.amihandlermodule.AMIHandler;
import com.obbedor.helperfunctionsmodule.HelperFunctions;
import com.obbedor.xmllibrarymodule.XMLLibrary;

public class LogOnHandler extends AMIHandler implements ConnectionLibraryInterface, LogOnXMLParserInterface
{
    //Constants
    private static final String TAG = "LogOnHandler";

    private LogOnHandlerInterface logOnHandlerInterface;
    private SettingsHelper settingsHelper;
    private LogOnXMLParser logOnXMLParser;

    public LogOnHandler(Context input_context)
    {
        super();

        helperFunctions = new HelperFunctions(input_context);
        connectionLibrary = new ConnectionLibrary(input_context);
        xmlLibrary = new XMLLibrary(input_context);
        settingsHelper = new SettingsHelper(input_context);
        logOnXMLParser = new LogOnXMLParser(input_context);
    }

    public void setLogOnXMLParser(LogOnXMLParser parser) {
        logOnXMLParser = parser;
    }

    public void setLogOnHandlerInterface(LogOnHandlerInterface our_interface)
    {
        logOnHandlerInterface = our_interface;
    }

    public void log_on()
    {
        // The username is read when log_on is called, so the request uses the value current at
        // that moment.
        String username = settingsHelper.getSetting("username");

        connectionLibrary.setIgnoreSSL(settingsHelper.getBoolSetting("ignore_ssl"));
        connectionLibrary.setOur_callback_interface(this);
        connectionLibrary.setOur_url(helperFunctions.createURL());
        connectionLibrary.setOur_xml(xmlLibrary.createLogOnXML(username));
        connectionLibrary.connect();
    }

    //Override
    @Override
    public void handle_successful_connection(String data)
    {
        // This handler is registered before parse() because the parser reports back through it.
        logOnXMLParser.setLogOnXMLParserInterface(this);
        logOnXMLParser.setData(data);
        logOnXMLParser.parse();
    }

    //Override
    @Override
    public void handle_unsuccessful_connection(String error_title, String error_body)
    {
        // This is a text match, so an error body containing "security certificate is not trusted"
        // sets the flag, including a message that came from the parser.
        Boolean isSSLError = error_body.contains("security certificate is not trusted");
        logOnHandlerInterface.log_on_failure(error_title, error_body, isSSLError);
    }

    //Override
    @Override
    public void log_on_successful() { logOnHandlerInterface.log_on_successful(); }

    //Override
    @Override
    public void log_on_unsuccessful(String header, String body) { handle_unsuccessful_connection(header, body); }

}
