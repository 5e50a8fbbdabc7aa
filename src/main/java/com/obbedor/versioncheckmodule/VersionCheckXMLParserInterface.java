/*
 * Receives the version string, which is empty when none was found.
 */
package com.obbedor.versioncheckmodule;

public interface VersionCheckXMLParserInterface
{
  void found_version(String version);
}
