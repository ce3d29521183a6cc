/*
 * Runnable that performs an action either directly or wrapped in an IntelliJ command, depending on
 * the request flag.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.command.CommandProcessor
import com.jetbrains.rd.ide.model.RdCallActionRequest
import com.jetbrains.rdserver.core.RemoteProjectSession

internal class TryInvokeActionRunnable(
  private val request: RdCallActionRequest,
  private val session: RemoteProjectSession,
  private val action: AnAction,
  private val actionEvent: AnActionEvent
) : Runnable {
  override fun run() {
    val isInsideCommand = request.isInsideCommand
    val project = session.project
    if (isInsideCommand) {
      // The command gets a null name and group id, and ExecuteAsCommandRunnable receives the same
      // action and event as the direct path.
      CommandProcessor.getInstance().executeCommand(project, ExecuteAsCommandRunnable(action, actionEvent), null, null)
    } else {
      // Outside a command the action runs synchronously within run().
      action.actionPerformed(actionEvent)
    }
  }
}
