// Stand-in for the host platform: com.intellij.lang.impl.modcommand.ModCommandExecutorImpl.
package com.intellij.lang.impl.modcommand

import com.intellij.modcommand.ActionContext
import com.intellij.modcommand.ModCommand
import com.intellij.modcommand.ModCommandExecutor
import com.intellij.modcommand.ModCompositeCommand
import com.intellij.modcommand.ModDisplayMessage
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.Editor

/**
 * The host's executor. Carrying out the commands (edits, navigation, templates, dialogs) is the host's engine and is not
 * rebuilt: the stand-in runs composites part by part, reports messages and leaves the rest undone.
 */
open class ModCommandExecutorImpl : ModCommandExecutor {
  override fun executeInteractively(context: ActionContext, command: ModCommand, editor: Editor?) {
    executeInBatch(context, command)
  }

  override fun executeInBatch(context: ActionContext, command: ModCommand): ModCommandExecutor.BatchExecutionResult = when (command) {
    is ModCompositeCommand -> command.commands().map { executeInBatch(context, it) }.firstOrNull { it is Message } ?: Result.SUCCESS
    is ModDisplayMessage -> Message(command.messageText).also { logger<ModCommandExecutorImpl>().info(command.messageText) }
    else -> Result.SUCCESS
  }

  enum class Result : ModCommandExecutor.BatchExecutionResult { SUCCESS }

  class Message(val message: String) : ModCommandExecutor.BatchExecutionResult
}
