/*
 * Shows a combo box of permission modes and, on OK, applies the chosen mode to the project's
 * remote sessions: to one guest when clientId is set, otherwise to every remote guest. Each
 * guest's model is replaced through copy, which keeps its tool-window access, so one
 * ClientPermissionListener event fires per changed guest. A single project-level
 * PermissionManagerListener event follows.
 */
package com.jetbrains.rdserver.permissions.ui

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.jetbrains.rd.platform.codeWithMe.permissions.FileAccess
import com.jetbrains.rd.platform.codeWithMe.permissions.PermissionsMode
import com.jetbrains.rdserver.permissions.ClientPermissionManager
import com.jetbrains.rdserver.permissions.PermissionManagerListener
import javax.swing.JComboBox
import javax.swing.JComponent

/** Chooses the permission mode of the guest [clientId], or of every guest of [project] when it is null. */
class PermissionsDialog(private val project: Project, private val clientId: ClientId?, canBeParent: Boolean) : DialogWrapper(canBeParent) {
  /**
   * Custom is left out, so only the modes with fixed values can be picked.
   */
  private val modes = JComboBox(PermissionsMode.values().filter { it != PermissionsMode.Custom }.toTypedArray())

  init {
    setTitle("Permissions")
    init()
  }

  override fun createCenterPanel(): JComponent = modes

  override fun doOKAction() {
    val mode = modes.selectedItem as PermissionsMode
    ClientSessionsManager.getProjectSessions(project, ClientKind.REMOTE)
      .filter { clientId == null || it.clientId == clientId }
      .forEach {
        val manager = ClientPermissionManager.getInstance(it)
        // If a mode has no terminal or run value, the !! throws here, before the later guests are
        // updated.
        manager.model = manager.model.copy(terminalAccess = mode.terminalAccess!!, fileWriteAccess = mode.fileAccess == FileAccess.FullAccess,
                                           runAccess = mode.runAccess!!)
      }
    // Published once after all guests, even when no session matched.
    project.messageBus.syncPublisher(PermissionManagerListener.TOPIC).permissionsChanged()
    super.doOKAction()
  }
}
