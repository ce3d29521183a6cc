// Stand-in for the host platform: com.intellij.openapi.command (undoable commands).
package com.intellij.openapi.command

import com.intellij.openapi.project.Project

/** Runs changes as named commands; the stand-in has no undo, so a command is its action, run at once. */
open class CommandProcessor {
  @Volatile var currentCommandName: String? = null
    private set

  /** The command that runs now, if any. */
  val currentCommand: Any? get() = currentCommandName

  open fun executeCommand(project: Project?, command: Runnable, name: String?, groupId: Any?) {
    val previous = currentCommandName
    currentCommandName = name
    try {
      command.run()
    }
    finally {
      currentCommandName = previous
    }
  }

  /** Runs [action] so that undo does not record it. */
  open fun runUndoTransparentAction(action: Runnable) = action.run()

  companion object {
    private val instance = CommandProcessor()
    @JvmStatic fun getInstance(): CommandProcessor = instance
  }
}
