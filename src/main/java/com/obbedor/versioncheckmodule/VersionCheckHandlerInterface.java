/*
 * Callbacks that end a version check: connection failure, version new enough, or version too old.
 */
package com.obbedor.versioncheckmodule;

public interface VersionCheckHandlerInterface
{
  void version_check_connection_failed(String error_title, String error_body);
  void version_check_successful();
  void version_check_unsuccessful();
}
