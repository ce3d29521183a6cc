// Stand-in for the host platform: com.intellij.application.options.colors.highlighting.
package com.intellij.application.options.colors.highlighting

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.markup.HighlighterTargetArea

/** A range of the demo text to highlight with a key. */
class HighlightData(val startOffset: Int, val endOffset: Int, val highlightKey: TextAttributesKey) {
  /**
   * Ignores scheme and displayText, which the platform uses for the highlight's attributes and
   * stripe tooltip.
   */
  fun addHighlToView(view: Editor, scheme: EditorColorsScheme, displayText: Map<TextAttributesKey, String>) {
    (view.markupModel as MarkupModelEx).addRangeHighlighterAndChangeAttributes(highlightKey, startOffset, endOffset, 0,
                                                                               HighlighterTargetArea.EXACT_RANGE, false, null)
  }
}
