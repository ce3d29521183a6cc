// Stand-in for the host platform: com.intellij.openapi.editor.markup.
package com.intellij.openapi.editor.markup

import com.intellij.openapi.editor.colors.TextAttributesKey

enum class HighlighterTargetArea { EXACT_RANGE, LINES_IN_RANGE }

enum class EffectType { LINE_UNDERSCORE, WAVE_UNDERSCORE, BOXED, ROUNDED_BOX, STRIKEOUT, BOLD_LINE_UNDERSCORE, BOLD_DOTTED_LINE, SEARCH_MATCH }

/** How a highlighter is drawn, in place of the text attributes. */
fun interface CustomHighlighterRenderer {
  fun paint(editor: com.intellij.openapi.editor.Editor, highlighter: RangeHighlighter, g: java.awt.Graphics)
}

/** A highlighted range of a document. */
interface RangeHighlighter : com.intellij.openapi.util.UserDataHolder {
  val startOffset: Int
  val endOffset: Int
  val isValid: Boolean
  var customRenderer: CustomHighlighterRenderer?
  var textAttributesKey: TextAttributesKey?
  fun dispose()
}

interface MarkupModel {
  val allHighlighters: Array<RangeHighlighter>
}
