// Stand-in for the host platform: com.intellij.openapi.editor.ex.
package com.intellij.openapi.editor.ex

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.impl.event.MarkupModelListener
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.MarkupModel
import com.intellij.openapi.editor.markup.RangeHighlighter
import java.util.function.Consumer
import javax.swing.JScrollPane

/** A document listener that goes before or after others by its priority, lower first. */
interface PrioritizedDocumentListener : DocumentListener {
  fun getPriority(): Int
}

/** A range of a document that moves with its edits. */
interface RangeMarkerEx : com.intellij.openapi.util.UserDataHolder

interface RangeHighlighterEx : RangeHighlighter, RangeMarkerEx

interface MarkupModelEx : MarkupModel {
  fun addMarkupModelListener(parentDisposable: Disposable, listener: MarkupModelListener)

  fun addRangeHighlighterAndChangeAttributes(attributesKey: TextAttributesKey?, startOffset: Int, endOffset: Int, layer: Int,
                                             targetArea: HighlighterTargetArea, isPersistent: Boolean,
                                             changeAttributesAction: Consumer<in RangeHighlighterEx>?): RangeHighlighterEx
}

interface EditorEx : Editor {
  val scrollPane: JScrollPane
}
