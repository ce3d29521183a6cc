/*
 * Wraps one themed JSeparator in a panel with a GridBagLayout, giving its cell full weight and a
 * small top inset so the line takes up the panel's spare space.
 */
package com.jetbrains.rd.ui.bindable.views.customControls

import com.intellij.ui.Gray
import com.intellij.ui.JBColor
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import javax.swing.JPanel
import javax.swing.JSeparator

class SimpleSeparator : JPanel() {
  private val mySeparator: JSeparator

  init {
    this.mySeparator = JSeparator(0)
    this.mySeparator.foreground = JBColor.namedColor(colorKey, JBColor(Gray.xCD, Gray.x51))
    this.layout = GridBagLayout()
    this.add(this.mySeparator, GridBagConstraints(0, 0, 0, 1, 1.0, 1.0, 10, 2, Insets(2, 0, 0, 0), 0, 0))
    // Both the line and the panel stay non-opaque, so the parent's background shows through.
    this.mySeparator.isOpaque = false
    this.isOpaque = false
  }

  companion object {
    private val colorKey = ""
  }
}
