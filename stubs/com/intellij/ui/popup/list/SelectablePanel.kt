// Stand-in for the host platform: com.intellij.ui.popup.list.SelectablePanel, a list row that paints its selection as a rounded rectangle.
package com.intellij.ui.popup.list

import java.awt.BorderLayout
import java.awt.Color
import java.awt.Graphics
import java.awt.Insets
import javax.swing.JComponent
import javax.swing.JPanel

class SelectablePanel private constructor() : JPanel(BorderLayout()) {
  var selectionColor: Color? = null
  var selectionArc: Int = 0
  var selectionInsets: Insets = Insets(0, 0, 0, 0)

  override fun paintComponent(g: Graphics) {
    super.paintComponent(g)
    val color = selectionColor ?: return
    g.color = color
    g.fillRoundRect(selectionInsets.left, selectionInsets.top, width - selectionInsets.left - selectionInsets.right,
                    height - selectionInsets.top - selectionInsets.bottom, selectionArc, selectionArc)
  }

  companion object {
    @JvmStatic fun wrap(content: JComponent): SelectablePanel = SelectablePanel().apply {
      content.isOpaque = false
      add(content, BorderLayout.CENTER)
    }
  }
}
