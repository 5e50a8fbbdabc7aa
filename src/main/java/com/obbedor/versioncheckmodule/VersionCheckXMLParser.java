/*
 * Pulls the version text out of a parsed XML reply and hands it to the registered listener. parse
 * runs the base parser, then reads the atriuumVersion element. A null document, no such element,
 * or empty text each produce an empty string, so each parse makes exactly one found_version call.
 */
package com.obbedor.versioncheckmodule;

import obbedor.xmlparsermodule.XMLParser;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VersionCheckXMLParser extends XMLParser
{
  private VersionCheckXMLParserInterface versionCheckXMLParserInterface;

  public void setVersionCheckXMLParserInterface(VersionCheckXMLParserInterface versionCheckXMLParserInterface)
  {
    this.versionCheckXMLParserInterface = versionCheckXMLParserInterface;
  }

  public VersionCheckXMLParserInterface getVersionCheckXMLParserInterface()
  {
    return this.versionCheckXMLParserInterface;
  }

  public void returnVersion(String version)
  {
    versionCheckXMLParserInterface.found_version(version);
  }

  public void parse()
  {
    super.parse();
    if(this.document == null) returnVersion("");
    else parseVersion();
  }

  public void parseVersion()
  {
    NodeList versions = this.document.getElementsByTagName("atriuumVersion");
    if(versions.getLength() == 0) returnVersion("");
    else
    {
      // Only the first match is used, and later atriuumVersion elements are ignored.
      Element version = (Element) versions.item(0);
      String version_content = version.getTextContent();
      if(version_content.length() == 0) returnVersion("");
      else returnVersion(version_content);
    }
  }
}
