/*
 * Receives permission names mapped to whether each one is granted.
 */
package com.obbedor.workerpermissionhandlermodule;

import java.util.Map;

public interface WorkerPermissionXMLParserInterface
{
  void handle_permissions(Map<String, Boolean> dataMapping);
}
