/*
 * Turns an XML reply into a map from permission name to a granted flag. For a non-null document,
 * parse walks the responses whose completion flag is "true", splits each text into a status and a
 * name, then passes the map to the listener once. A null document triggers no callback.
 */
package com.obbedor.workerpermissionhandlermodule;

import obbedor.xmlparsermodule.XMLParser;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WorkerPermissionXMLParser extends XMLParser
{
  private WorkerPermissionXMLParserInterface workerPermissionXMLParserInterface;
  /**
   * Reused across parse calls, so earlier names stay unless setDataMap replaces the map.
   */
  private Map<String, Boolean> dataMap;

  public WorkerPermissionXMLParser()
  {
    super();
    this.dataMap = new HashMap<>();
  }

  public void setWorkerPermissionXMLParserInterface(WorkerPermissionXMLParserInterface our_interface)
  {
    this.workerPermissionXMLParserInterface = our_interface;
  }

  public void setDataMap(Map<String, Boolean> inputMap)
  {
    this.dataMap = inputMap;
  }

  public String[] getGenerictext(Element response)
  {
    // Splits on the literal " for ", so "has permission for CheckIn" gives ["has permission",
    // "CheckIn"].
    return getValue(response, "text").split("( for )");
  }

  public Boolean hasPermission(String permission)
  {
    // Only the exact status "has permission" counts as granted.
    return permission.equals("has permission");
  }

  public void returnMap()
  {
    workerPermissionXMLParserInterface.handle_permissions(this.dataMap);
  }

  public void parse()
  {
    super.parse();
    if(this.document != null) parsePermissions();
  }

  public void parsePermissions()
  {
    NodeList responses = getResponses(this.document);
    for(int i=0; i<responses.getLength(); i++)
    {
      Element response = (Element) responses.item(i);
      if(getWasCompleted(response).equals("true")) parsePermission(response);
    }
    returnMap();
  }

  public void parsePermission(Element response)
  {
    String[] generictext = getGenerictext(response);
    if(generictext.length == 2)
    {
      String our_key = generictext[1];
      String our_value = generictext[0];
      Boolean has_permission = hasPermission(our_value);
      this.dataMap.put(our_key, has_permission);
    }
  }
}
