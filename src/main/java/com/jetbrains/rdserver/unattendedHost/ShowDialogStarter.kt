/*
 * Opens the host's dialog from a command line, either at launch or when a later launch hands its
 * command line over to this running process. Both paths pass the second argument to showDialog, or
 * null when there is none, and invokeAction runs a named action on the UI thread.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.CliResult
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.openapi.application.EDT
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Shows the host's dialog that the command line names, in this process or in the host that runs already. */
class ShowDialogStarter : ModernApplicationStarter() {
  override suspend fun start(args: List<String>) {
    showDialog(args.getOrNull(1))
  }

  override val canProcessExternalCommandLine: Boolean get() = true

  override suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult = showDialog(args.getOrNull(1))

  /**
   * An unknown id fails with IllegalStateException; the action runs on the EDT with an empty data
   * context.
   */
  internal suspend fun invokeAction(actionId: String) {
    val action = ActionManager.getInstance().getAction(actionId) ?: error("no action $actionId")
    withContext(Dispatchers.EDT) {
      action.actionPerformed(AnActionEvent.createFromAnAction(action, null, "ShowDialogStarter", DataContext.EMPTY_CONTEXT))
    }
  }
}
