// Stand-in for the host platform: com.intellij.codeInsight.intention.impl (the actions Alt+Enter offers at a place, and invoking one).
package com.intellij.codeInsight.intention.impl

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.ShortcutSet
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiFile
import javax.swing.Icon

/** An action as the menu lists it, with the actions of its submenu and the offset it fixes (-1: the caret's). */
class IntentionActionWithTextCaching(val action: IntentionAction, val optionActions: List<IntentionAction> = emptyList(), val fixOffset: Int = -1) {
  companion object {
    /** The keystrokes of an action that is also a registered action. */
    @JvmStatic fun getShortcutSet(action: IntentionAction): ShortcutSet? = (action as? AnAction)?.shortcutSet
  }
}

/** The actions that Alt+Enter offers in an editor, by kind; the host's highlighting fills them. */
class CachedIntentions(val project: Project, val file: PsiFile, val editor: Editor) {
  val errorFixes = LinkedHashSet<IntentionActionWithTextCaching>()
  val inspectionFixes = LinkedHashSet<IntentionActionWithTextCaching>()
  val intentions = LinkedHashSet<IntentionActionWithTextCaching>()
  val gutters = LinkedHashSet<IntentionActionWithTextCaching>()
  val notifications = LinkedHashSet<IntentionActionWithTextCaching>()

  val allActions: List<IntentionActionWithTextCaching> get() = (errorFixes + inspectionFixes + intentions + gutters + notifications).toList()

  fun getIcon(value: IntentionActionWithTextCaching): Icon? = (value.action as? Iconable)?.getIcon(0)
}

object ShowIntentionActionsHandler {
  private val CACHED_INTENTIONS = com.intellij.openapi.util.Key<CachedIntentions>("cached.intentions")

  /** The actions Alt+Enter offers in [editor]: those the host's highlighting has found there, kept with the editor. */
  @JvmStatic fun calcCachedIntentions(project: Project, editor: Editor, file: PsiFile): CachedIntentions =
    editor.getUserData(CACHED_INTENTIONS) ?: CachedIntentions(project, file, editor).also { editor.putUserData(CACHED_INTENTIONS, it) }

  /** Invokes [action] in [editor]; true once it has run. */
  @JvmStatic fun chooseActionAndInvoke(file: PsiFile, editor: Editor?, action: IntentionAction, text: String): Boolean {
    action.invoke(file.project ?: return false, editor, file)
    return true
  }
}
