// Stand-in for the host platform: com.intellij.codeInsight.intention.impl.preview (what an action would do, before it runs).
package com.intellij.codeInsight.intention.impl.preview

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import java.util.concurrent.Callable

/** A preview: none, or a piece of HTML. */
sealed class IntentionPreviewInfo {
  object Empty : IntentionPreviewInfo()
  class Html(val content: String) : IntentionPreviewInfo()

  companion object {
    @JvmField val EMPTY: IntentionPreviewInfo = Empty
  }
}

/** Computes the preview of [action] in [file]. */
class IntentionPreviewComputable(private val project: Project, private val action: IntentionAction, private val file: PsiFile,
                                 private val editor: Editor, private val fixOffset: Int) : Callable<IntentionPreviewInfo> {
  override fun call(): IntentionPreviewInfo = action.generatePreview(project, editor, file)
}
