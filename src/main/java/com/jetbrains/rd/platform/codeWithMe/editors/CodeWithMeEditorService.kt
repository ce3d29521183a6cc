/*
 * Decides whether an editor shows the lead by looking for the lead's remote caret among the
 * highlighters of the editor's document, so every editor of that document answers alike.
 */
package com.jetbrains.rd.platform.codeWithMe.editors

import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.DocumentMarkupModel
import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.codeWithMe.carets.RemoteCaretHighlighterRenderer
import com.jetbrains.rd.platform.codeWithMe.users.UserManager

/** Tells the editors that show the lead: those that hold the lead's caret. */
class CodeWithMeEditorService(private val project: Project) {
  fun isLeadEditor(editor: Editor): Boolean {
    // With no current lead, no editor counts as the lead's.
    val lead = UserManager.getInstance(project).lead.value ?: return false
    // false means no markup model is created here, and a document without one is taken as not the
    // lead's.
    val markup = DocumentMarkupModel.forDocument(editor.document, project, false) ?: return false
    // Only highlighters drawn by RemoteCaretHighlighterRenderer count, and the user in their caret
    // data is compared to the lead with equals.
    return markup.allHighlighters.any { (it.customRenderer as? RemoteCaretHighlighterRenderer)?.data?.user == lead }
  }

  companion object {
    fun getInstance(project: Project): CodeWithMeEditorService = project.service()
  }
}
