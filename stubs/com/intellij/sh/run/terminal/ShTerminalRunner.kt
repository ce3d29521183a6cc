// Stand-in for the bundled shell script plugin: com.intellij.sh.run.terminal.
package com.intellij.sh.run.terminal

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Pair
import com.intellij.terminal.ui.TerminalWidget
import com.intellij.ui.content.Content
import org.jetbrains.plugins.terminal.TerminalToolWindowManager

/** Runs shell scripts in the Terminal tool window, reusing the terminal of a tab when it can. */
open class ShTerminalRunner {
  /** The tab's terminal, to run a script in; null when the tab has none. */
  open fun getSuitableProcess(project: Project, content: Content, workingDirectory: String): Pair<Content, TerminalWidget>? {
    val manager = TerminalToolWindowManager.getInstance(project)
    val widget = manager.terminalWidgets.firstOrNull { manager.getContainer(it)?.content === content } ?: return null
    return Pair(content, widget)
  }

  companion object {
    val EP = ExtensionPointName<ShTerminalRunner>("com.intellij.shTerminalRunner")
  }
}
