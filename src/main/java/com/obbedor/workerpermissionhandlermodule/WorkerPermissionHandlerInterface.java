/*
 * Signals that the permission lookup ended, whether or not it succeeded.
 */
package com.obbedor.workerpermissionhandlermodule;

public interface WorkerPermissionHandlerInterface
{
  void completed_worker_permission_lookup();
}
