// Stand-in for the host platform: com.intellij.openapi.editor.impl (an editor of a project).
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.CaretModel
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import javax.swing.JComponent
import javax.swing.JPanel

open class EditorImpl(private val project: Project?) : Editor {
  private val caret = CaretModel()
  private val content = JPanel()

  override fun getProject(): Project? = project
  override fun getCaretModel(): CaretModel = caret
  override fun getComponent(): JComponent = content
  override fun getContentComponent(): JComponent = content
}
