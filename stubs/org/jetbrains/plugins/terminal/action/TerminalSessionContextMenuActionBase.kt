// Stand-in for the bundled terminal plugin: org.jetbrains.plugins.terminal.action.
package org.jetbrains.plugins.terminal.action

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.project.Project
import com.intellij.terminal.ui.TerminalWidget
import com.intellij.ui.content.Content
import org.jetbrains.plugins.terminal.TerminalToolWindowManager

/** An action of a terminal tab's context menu: it works on the tab's terminal widget. */
abstract class TerminalSessionContextMenuActionBase : AnAction() {
  override fun update(e: AnActionEvent) {
    val (project, content, widget) = target(e) ?: return run { e.presentation.isEnabledAndVisible = false }
    updateInTerminalToolWindow(e, project, content, widget)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val (project, content, widget) = target(e) ?: return
    actionPerformedInTerminalToolWindow(e, project, content, widget)
  }

  private fun target(e: AnActionEvent): Triple<Project, Content, TerminalWidget>? {
    val project = e.project ?: return null
    val widget = e.getData(TERMINAL_WIDGET) ?: return null
    val content = TerminalToolWindowManager.getInstance(project).getContainer(widget)?.content ?: return null
    return Triple(project, content, widget)
  }

  open fun updateInTerminalToolWindow(e: AnActionEvent, project: Project, content: Content, terminalWidget: TerminalWidget) {}

  abstract fun actionPerformedInTerminalToolWindow(e: AnActionEvent, project: Project, content: Content, terminalWidget: TerminalWidget)

  companion object {
    /** The terminal widget of the tab the menu is for. */
    @JvmField val TERMINAL_WIDGET: DataKey<TerminalWidget> = DataKey.create("TerminalWidget")
  }
}
