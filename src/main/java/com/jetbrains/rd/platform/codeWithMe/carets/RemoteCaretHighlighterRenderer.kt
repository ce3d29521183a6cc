package com.jetbrains.rd.platform.codeWithMe.carets

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.markup.CustomHighlighterRenderer
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.jetbrains.codeWithMe.model.RemoteCaretData
import java.awt.Color
import java.awt.Graphics

/** Draws a remote user's caret as a bar at the start or the end of the highlighter, in the colour of its text attributes. */
class RemoteCaretHighlighterRenderer(val data: RemoteCaretData) : CustomHighlighterRenderer {
  override fun paint(editor: Editor, highlighter: RangeHighlighter, g: Graphics) {
    val offset = if (data.showCaretAtStart) highlighter.startOffset else highlighter.endOffset
    val point = editor.offsetToXY(offset)
    val key = highlighter.textAttributesKey
    g.color = key?.let { EditorColorsManager.getInstance().globalScheme.getAttributes(it)?.foregroundColor } ?: Color.GRAY
    g.fillRect(point.x, point.y, 2, editor.lineHeight)
  }
}
