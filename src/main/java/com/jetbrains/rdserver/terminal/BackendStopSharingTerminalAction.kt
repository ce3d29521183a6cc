/*
 * The counterpart of the share action. It is shown only when sharing is available and the
 * terminal's BackendTtyConnector reports shared as true. Running it asks BackendTerminalManager to
 * stop sharing that widget.
 */
package com.jetbrains.rdserver.terminal

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.terminal.ui.TerminalWidget
import com.intellij.ui.content.Content
import org.jetbrains.plugins.terminal.action.TerminalSessionContextMenuActionBase

class BackendStopSharingTerminalAction : TerminalSessionContextMenuActionBase(), DumbAware {
  override fun updateInTerminalToolWindow(e: AnActionEvent, project: Project, content: Content, terminalWidget: TerminalWidget) {
    val connector = terminalWidget.ttyConnector as? BackendTtyConnector
    // For a non-backend connector, null == true is false, so this action stays hidden while the
    // share action may show.
    e.presentation.isEnabledAndVisible = isSharingTerminalActionsAvailable(project) && connector?.shared?.value == true
    e.presentation.icon = AllIcons.CodeWithMe.CwmShared
  }

  override fun actionPerformedInTerminalToolWindow(e: AnActionEvent, project: Project, content: Content, terminalWidget: TerminalWidget) {
    BackendTerminalManager.getInstance(project).stopSharingTerminal(terminalWidget)
  }
}
