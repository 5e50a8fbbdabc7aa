package com.obbedor.amihandlermodule;

import obbedor.connectionlibrarymodule.ConnectionLibrary;
import obbedor.settingshelpermodule.SettingsHelper;

import com.obbedor.helperfunctionsmodule.HelperFunctions;
import com.obbedor.xmllibrarymodule.XMLLibrary;

/**
 * Holds the helpers used to handle AMI requests.
 */
public class AMIHandler {
    /**
     * Helper Class to help us when we encounter edge cases.
     */
    public HelperFunctions helperFunctions;
    /**
     * XML Library that does whatever our application needs to do with XML
     */
    public XMLLibrary xmlLibrary;
    /**
     * ConnectionLibrary
     * Manages connections to server endpoints for us.
     */
    public ConnectionLibrary connectionLibrary;
    /**
     * SettingsHelper
     * Helps the application retrieve settings values.
     */

    public SettingsHelper settingsHelper;

    /**
     * Set AMIHandler HelperFunctions.
     * @param in_helper
     */
    public void setHelperFunctions(HelperFunctions in_helper) {
        // Each setter stores the given reference, so the handler and the caller share the same
        // object. Fields stay null until set, and nothing here checks that all four are provided.
        helperFunctions = in_helper;
    }

    /**
     * Set our XMLLibrary.
     * @param in_library
     */
    public void setXmlLibrary(XMLLibrary in_library) {
        xmlLibrary = in_library;
    }

    /**
     * Sets ConnectionLibrary.
     */
    public void setConnectionLibrary(ConnectionLibrary in_library){
        connectionLibrary = in_library;
    }

    /**
     * Sets Settings Helper.
     */
    public void setSettingsHelper(SettingsHelper in_helper) {
        settingsHelper = in_helper;
    }
}
