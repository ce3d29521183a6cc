// Stand-in for the host platform: com.intellij.modcommand (the changes an action describes, which the host then carries out).
package com.intellij.modcommand

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

/** Where an action runs: the project, the file and the caret offset. */
class ActionContext(val project: Project, val file: PsiFile, val offset: Int)

/** A change or an interaction that an action asks the host to carry out. */
sealed interface ModCommand {
  companion object {
    /** A command that shows [message] as an error. */
    @JvmStatic fun error(message: String): ModCommand = ModDisplayMessage(message, ModDisplayMessage.MessageKind.ERROR)
  }
}

class ModCompositeCommand(private val commands: List<ModCommand>) : ModCommand {
  fun commands(): List<ModCommand> = commands
}
class ModDisplayMessage(val messageText: String, val kind: MessageKind) : ModCommand {
  enum class MessageKind { INFORMATION, ERROR }
}
object ModNothing : ModCommand
class ModChooseAction(val title: String, val actions: List<Any>) : ModCommand
class ModChooseMember(val title: String, val elements: List<Any>) : ModCommand
class ModCopyToClipboard(val content: String) : ModCommand
class ModCreateFile(val file: com.intellij.openapi.vfs.VirtualFile, val text: String) : ModCommand
class ModDeleteFile(val file: com.intellij.openapi.vfs.VirtualFile) : ModCommand
class ModHighlight(val file: com.intellij.openapi.vfs.VirtualFile, val ranges: List<IntRange>) : ModCommand
class ModNavigate(val file: com.intellij.openapi.vfs.VirtualFile, val caret: Int) : ModCommand
class ModOpenUrl(val url: String) : ModCommand
class ModShowConflicts(val conflicts: Map<Any, List<String>>) : ModCommand
class ModStartRename(val file: com.intellij.openapi.vfs.VirtualFile, val offset: Int) : ModCommand
class ModStartTemplate(val file: com.intellij.openapi.vfs.VirtualFile, val fields: List<IntRange>) : ModCommand
class ModUpdateFileText(val file: com.intellij.openapi.vfs.VirtualFile, val oldText: String, val newText: String) : ModCommand
class ModUpdateReferences(val file: com.intellij.openapi.vfs.VirtualFile, val oldText: String) : ModCommand
class ModUpdateSystemOptions(val options: List<String>) : ModCommand

/** Carries out commands: with the user (dialogs, navigation) or in a batch, where only the changes are made. */
interface ModCommandExecutor {
  fun executeInteractively(context: ActionContext, command: ModCommand, editor: Editor?)

  fun executeInBatch(context: ActionContext, command: ModCommand): BatchExecutionResult

  /** The result of a batch: success, or the message of what could not be done. */
  interface BatchExecutionResult
}
