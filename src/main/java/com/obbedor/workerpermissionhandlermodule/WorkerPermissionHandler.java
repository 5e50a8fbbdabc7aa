/*
 * Loads the current user's circulation permissions from the server into boolean settings.
 * acquire_circulation_permissions first resets every permission setting to false, then sends a
 * worker-permissions XML request built from the "username" setting. A successful reply goes to
 * WorkerPermissionXMLParser, which returns a map of server permission names to booleans through
 * handle_permissions. The failure path and handle_permissions both end with
 * completed_worker_permission_lookup, and the listener then reads the settings instead of
 * receiving results directly. The listener must be set before a request starts.
 */
package com.obbedor.workerpermissionhandlermodule;

import android.content.Context;

import obbedor.connectionlibrarymodule.ConnectionLibrary;
import obbedor.connectionlibrarymodule.ConnectionLibraryInterface;
import obbedor.settingshelpermodule.SettingsHelper;

import com.obbedor.amihandlermodule.AMIHandler;
import com.obbedor.helperfunctionsmodule.HelperFunctions;
import com.obbedor.xmllibrarymodule.XMLLibrary;

import java.util.Map;

public class WorkerPermissionHandler extends AMIHandler implements ConnectionLibraryInterface,
                                                                    WorkerPermissionXMLParserInterface
{
  private WorkerPermissionXMLParser workerPermissionXMLParser;
  private WorkerPermissionHandlerInterface workerPermissionHandlerInterface;

  public WorkerPermissionHandler(Context input_context)
  {
    connectionLibrary = new ConnectionLibrary(input_context);
    settingsHelper = new SettingsHelper(input_context);
    helperFunctions = new HelperFunctions(input_context);
    xmlLibrary = new XMLLibrary(input_context);
    // This default parser can be replaced through setWorkerPermissionXMLParser.
    workerPermissionXMLParser = new WorkerPermissionXMLParser();
  }

  public void setWorkerPermissionXMLParser(WorkerPermissionXMLParser parser)
  {
    this.workerPermissionXMLParser = parser;
  }

  public void setWorkerPermissionHandlerInterface(WorkerPermissionHandlerInterface in_interface)
  {
    this.workerPermissionHandlerInterface = in_interface;
  }

// resets every circulation permission to false
  public void clearSettings()
  {
    settingsHelper.setBoolSetting("can_check_in", false);
    settingsHelper.setBoolSetting("can_check_out", false);
    settingsHelper.setBoolSetting("can_override", false);
    settingsHelper.setBoolSetting("can_pay", false);
    settingsHelper.setBoolSetting("can_waive", false);
    settingsHelper.setBoolSetting("inventory", false);
  }

  public void acquire_circulation_permissions()
  {
    // Clearing first means a failed request, or a permission missing from the reply, leaves that
    // setting false instead of keeping an earlier value.
    clearSettings();
    connectionLibrary.setOur_callback_interface(this);
    connectionLibrary.setOur_url(helperFunctions.createURL());
    connectionLibrary.setOur_xml(xmlLibrary.createWorkerPermissionsXML(settingsHelper.getSetting("username")));
    connectionLibrary.connect();
  }

  @Override
  public void handle_successful_connection(String data)
  {
    workerPermissionXMLParser.setWorkerPermissionXMLParserInterface(this);
    workerPermissionXMLParser.setData(data);
    workerPermissionXMLParser.parse();
  }

  @Override
  public void handle_unsuccessful_connection(String error_title, String error_body)
  {
    // No error details are passed on, and the permissions already cleared stay false.
    workerPermissionHandlerInterface.completed_worker_permission_lookup();
  }

  @Override
  public void handle_permissions(Map<String, Boolean> dataMapping)
  {
    for (Map.Entry<String, Boolean>our_entry : dataMapping.entrySet())
    {
      String our_key = our_entry.getKey();
      Boolean has_permission = our_entry.getValue();
      // Server names map to setting keys, for example "PayFines" sets can_pay. Keys not listed
      // here are ignored.
      switch(our_key)
      {
        case "CheckIn": settingsHelper.setBoolSetting("can_check_in", has_permission);
                        break;
        case "CheckOut": settingsHelper.setBoolSetting("can_check_out", has_permission);
                        break;
        case "OverrideCircRules": settingsHelper.setBoolSetting("can_override", has_permission);
                                break;
        case "WaiveFines": settingsHelper.setBoolSetting("can_waive", has_permission);
                            break;
        case "PayFines": settingsHelper.setBoolSetting("can_pay", has_permission);
                          break;
        case "Inventory": settingsHelper.setBoolSetting("inventory", has_permission);
                          break;
      }
    }
    // This is called once, after all entries are stored, so the listener sees the complete set.
    workerPermissionHandlerInterface.completed_worker_permission_lookup();
  }
}
