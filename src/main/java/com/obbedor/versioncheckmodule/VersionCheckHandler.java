/*
 * Fetches the version the server reports and tells a listener whether it meets the app's baseline.
 * acquireVersion sends a version-check XML request through ConnectionLibrary, with this object as
 * the callback. A successful reply goes to VersionCheckXMLParser, which calls found_version on
 * every path. found_version stores the value and asks VersionHelper to compare it. Connection
 * failures pass their title and body straight to the listener, so setVersionCheckHandlerInterface
 * must be called before acquireVersion.
 */
package com.obbedor.versioncheckmodule;

import android.content.Context;

import obbedor.connectionlibrarymodule.ConnectionLibrary;
import obbedor.connectionlibrarymodule.ConnectionLibraryInterface;
import obbedor.settingshelpermodule.SettingsHelper;

import com.obbedor.amihandlermodule.AMIHandler;
import com.obbedor.helperfunctionsmodule.HelperFunctions;
import com.obbedor.xmllibrarymodule.XMLLibrary;

public class VersionCheckHandler extends AMIHandler implements ConnectionLibraryInterface,
                                                                VersionCheckXMLParserInterface
{
  private VersionCheckHandlerInterface versionCheckHandlerInterface;
  public VersionCheckXMLParser versionCheckXMLParser;
  public VersionHelper versionHelper;
  public static final String TAG = "VCH";

  public VersionCheckHandler(Context input_context)
  {
    connectionLibrary = new ConnectionLibrary(input_context);
    xmlLibrary = new XMLLibrary(input_context);
    helperFunctions = new HelperFunctions(input_context);
    settingsHelper = new SettingsHelper(input_context);
    versionCheckXMLParser = new VersionCheckXMLParser();
    versionHelper = new VersionHelper(input_context);
  }

  public void setVersionCheckHandlerInterface(VersionCheckHandlerInterface versionCheckHandlerInterface)
  {
    this.versionCheckHandlerInterface = versionCheckHandlerInterface;
  }

  public void acquireVersion()
  {
    // The callback is set before connect so that the reply reaches handle_successful_connection or
    // handle_unsuccessful_connection.
    connectionLibrary.setOur_callback_interface(this);
    connectionLibrary.setOur_xml(xmlLibrary.createVersionCheckXML());
    connectionLibrary.setOur_url(helperFunctions.createURL());
    connectionLibrary.connect();
  }

  @Override
  public void handle_successful_connection(String data)
  {
    versionCheckXMLParser.setVersionCheckXMLParserInterface(this);
    versionCheckXMLParser.setData(data);
    versionCheckXMLParser.parse();
  }

  @Override
  public void handle_unsuccessful_connection(String error_title, String error_body)
  {
    versionCheckHandlerInterface.version_check_connection_failed(error_title, error_body);
  }

  @Override
  public void found_version(String version)
  {
    // This must come before checkVersion, which reads the actual version back from the "version"
    // setting. A missing tag or empty text arrives here as an empty string.
    settingsHelper.setSetting("version", version);
    if(!versionHelper.checkVersion()) versionCheckHandlerInterface.version_check_unsuccessful();
    else versionCheckHandlerInterface.version_check_successful();

  }
}
