// Stand-in for the host platform: com.intellij.codeInsight.intention (the fixes and intentions that Alt+Enter offers).
package com.intellij.codeInsight.intention

import com.intellij.codeInsight.intention.impl.preview.IntentionPreviewInfo
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

/** A fix or an intention; invoking it changes the file in the editor. */
interface IntentionAction {
  val text: String

  fun invoke(project: Project, editor: Editor?, file: PsiFile?)

  /** What invoking it would do, for a preview; none unless the action tells. */
  fun generatePreview(project: Project, editor: Editor, file: PsiFile): IntentionPreviewInfo = IntentionPreviewInfo.EMPTY
}

/** An action that chooses how its menu item shows. */
interface CustomizableIntentionAction : IntentionAction {
  val isShowIcon: Boolean
  val isSelectable: Boolean
  val isShowSubmenu: Boolean
  val tooltipText: String?
}

/** An action that wraps another. */
interface IntentionActionDelegate {
  val delegate: IntentionAction

  companion object {
    /** The innermost wrapped action. */
    fun unwrap(action: IntentionAction): IntentionAction = if (action is IntentionActionDelegate) unwrap(action.delegate) else action
  }
}

/** An action that says where it goes in the menu. */
interface PriorityAction {
  val priority: Priority

  enum class Priority { TOP, HIGH, NORMAL, LOW, BOTTOM }
}
