// Stand-in for the bundled terminal plugin: org.jetbrains.plugins.terminal.action.
package org.jetbrains.plugins.terminal.action

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import org.jetbrains.plugins.terminal.TerminalToolWindowManager

/** Opens a new terminal tab. */
open class TerminalNewTabAction : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    TerminalToolWindowManager.getInstance(project).createShellWidget(null, null, true, true)
  }
}
