// Stand-in for the host platform: com.intellij.openapi.editor.impl (an editor of a document).
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.CaretModel
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.markup.MarkupModel
import com.intellij.openapi.project.Project
import java.awt.Point
import javax.swing.JComponent
import javax.swing.JPanel

/** An editor of a document; lines are 16 pixels high and characters 8 wide. */
open class EditorImpl(private val project: Project?, private val document: Document = DocumentImpl("")) : com.intellij.openapi.util.UserDataHolderBase(), Editor {
  private val caret = CaretModel()
  private val content = EditorComponentImpl(this)

  override fun getProject(): Project? = project
  override fun getCaretModel(): CaretModel = caret
  override fun getComponent(): JComponent = content
  override fun getContentComponent(): JComponent = content
  override fun getDocument(): Document = document
  override fun getMarkupModel(): MarkupModel = DocumentMarkupModel.forDocument(document, project, true)!!
  override fun getColorsScheme(): EditorColorsScheme = EditorColorsManager.getInstance().globalScheme
  override fun xyToLogicalPosition(point: Point): LogicalPosition = LogicalPosition(point.y / 16, point.x / 8)
  /**
   * Visual and logical positions are the same in this stub, which has no folding or soft wraps;
   * the platform maps between them through both.
   */
  fun visualToLogicalPosition(position: com.intellij.openapi.editor.VisualPosition): LogicalPosition = LogicalPosition(position.line, position.column)

  override fun logicalPositionToOffset(position: LogicalPosition): Int {
    val lines = document.text.split('\n')
    return lines.take(position.line).sumOf { it.length + 1 } + minOf(position.column, lines.getOrNull(position.line)?.length ?: 0)
  }

  override fun offsetToXY(offset: Int): Point {
    val before = document.text.substring(0, offset)
    return Point((before.length - before.lastIndexOf('\n') - 1) * 8, before.count { it == '\n' } * lineHeight)
  }

  override fun getLineHeight(): Int = 16
}

/** The component that shows an editor's text. */
class EditorComponentImpl(val editor: EditorImpl) : JPanel()
