/*
 * When a client's terminal access level changes to anything but Disabled, it asks each of that
 * client's project sessions to bind the project's unbound terminals to it; other permission
 * changes are ignored.
 */
package com.jetbrains.rdserver.terminal

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.platform.codeWithMe.permissions.TerminalAccessLevel
import com.jetbrains.rdserver.permissions.ClientPermissionListener
import com.jetbrains.rdserver.permissions.PermissionModel

class BackendTerminalPermissionsListener : ClientPermissionListener {
  override fun permissionsChanged(session: ClientAppSession, old: PermissionModel, model: PermissionModel) {
    if (model.terminalAccess == old.terminalAccess) return

    // A switch to Disabled falls through and unbinds nothing here.
    if (model.terminalAccess != TerminalAccessLevel.Disabled) {
      for (projectSession in session.projectSessions) {
        BackendTerminalManager.getInstance(projectSession.project).connectClientToAllTerminals(projectSession)
      }
    }
  }
}
