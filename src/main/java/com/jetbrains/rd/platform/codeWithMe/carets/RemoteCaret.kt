/*
 * Represents a remote user's caret as a range highlighter in an editor, reading its position and
 * validity live from that highlighter, and can run a callback when the highlighter is removed.
 */
package com.jetbrains.rd.platform.codeWithMe.carets

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.impl.DocumentMarkupModel
import com.intellij.openapi.editor.impl.event.MarkupModelListener
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.rd.createNestedDisposable
import com.jetbrains.codeWithMe.model.RemoteCaretData
import com.jetbrains.rd.util.lifetime.Lifetime

data class RemoteCaret(val editor: Editor, val highlighter: RangeHighlighter, val data: RemoteCaretData) {
  val startOffset
    get() = highlighter.startOffset

  val endOffset
    get() = highlighter.endOffset

  val isValid: Boolean
    get() = highlighter.isValid

  val userName: String
    get() = data.user.name

  val offset: Int
    get() {
      // With highlighter range 10..15, showCaretAtStart gives 10, otherwise 15.
      return if (data.showCaretAtStart) startOffset else endOffset
    }

  fun addRemoveListener(lifetime: Lifetime, action: () -> Unit) {
    val model = DocumentMarkupModel.forDocument(editor.document, editor.project, true)
    (model as MarkupModelEx).addMarkupModelListener(lifetime.createNestedDisposable(), object : MarkupModelListener {
      override fun beforeRemoved(h: RangeHighlighterEx) {
        // Removals of every highlighter in the document model arrive here, so other highlighters
        // are ignored.
        if (h != highlighter) return
        action()
      }
    })
  }
}
