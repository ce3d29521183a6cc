/*
 * A context-menu action in the terminal tool window that shares the selected terminal session with
 * remote guests. Its update step shows it only when sharing is available for the project, the
 * session is not already shared and the widget can be viewed as a JediTerm widget. Running it
 * first shows a green notification of the guests' terminal access levels, then passes the widget
 * and a session id to BackendTerminalManager.
 */
package com.jetbrains.rdserver.terminal

import com.intellij.cwm.plugin.common.users.UserNotifications
import com.intellij.cwm.plugin.permissions.present
import com.intellij.cwm.plugin.ui.CWMHostNotifications
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.terminal.JBTerminalWidget
import com.intellij.terminal.ui.TerminalWidget
import com.intellij.ui.content.Content
import com.jetbrains.rdserver.CodeWithMePluginBundle
import com.jetbrains.rdserver.permissions.ClientPermissionManager
import javax.swing.JComponent
import org.jetbrains.plugins.terminal.action.TerminalSessionContextMenuActionBase

class BackendShareTerminalAction : TerminalSessionContextMenuActionBase(), DumbAware {
  override fun updateInTerminalToolWindow(e: AnActionEvent, project: Project, content: Content, terminalWidget: TerminalWidget) {
    val connector = terminalWidget.ttyConnector as? BackendTtyConnector
    // If the connector is not a BackendTtyConnector, the safe call yields null, and null != true
    // holds, so such a terminal still counts as unshared.
    e.presentation.isEnabledAndVisible = isSharingTerminalActionsAvailable(project) && connector?.shared?.value != true && JBTerminalWidget.asJediTermWidget(terminalWidget) != null
    e.presentation.icon = AllIcons.CodeWithMe.CwmShared
  }

  override fun actionPerformedInTerminalToolWindow(e: AnActionEvent, project: Project, content: Content, terminalWidget: TerminalWidget) {
    // The notification reports the terminal access levels of the project's guests.
    val guestsAccess = ClientSessionsManager.getProjectSessions(project, ClientKind.REMOTE)
      .map { present(ClientPermissionManager.getInstance(it).terminalAccess) }.distinct().joinToString()
    val component = e.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT)
    // The notification is shown before sharing starts. With no remote sessions, guestsAccess is an
    // empty string. When two guests have the same level, distinct() leaves that level once.
    UserNotifications.showCustomGreenNotification(
      project,
      CWMHostNotifications.DisplayId.TERMINAL_SHARED_STATUS.value,
      CodeWithMePluginBundle.message("terminal.shared.notification", guestsAccess),
      "",
      component as JComponent?,
      Balloon.Position.above,
      AllIcons.CodeWithMe.CwmShared,
      ActionManager.getInstance().getAction("ShowPermissionsAction")
    )

    val connector = terminalWidget.ttyConnector as? BackendTtyConnector
    // A backend connector keeps its existing session id. A missing or non-backend connector gets a
    // newly created id.
    val sessionId = connector?.sessionId ?: BackendTerminalManager.createSessionId()
    BackendTerminalManager.getInstance(project).shareTerminal(terminalWidget, sessionId)
  }
}
