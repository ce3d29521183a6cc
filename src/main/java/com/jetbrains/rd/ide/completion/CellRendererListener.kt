/*
 * Wraps a list cell renderer as a function that reports each lookup element being rendered to a
 * callback before delegating the drawing.
 */
package com.jetbrains.rd.ide.completion

import com.intellij.codeInsight.lookup.LookupElement
import java.awt.Component
import javax.swing.JList
import javax.swing.ListCellRenderer

class CellRendererListener(private val listener: (LookupElement) -> Unit, private val originalRenderer: ListCellRenderer<in LookupElement>): (JList<out LookupElement>, LookupElement, Int, Boolean, Boolean) -> Component {
  override fun invoke(list: JList<out LookupElement>, value: LookupElement, index: Int, isSelected: Boolean, cellHasFocus: Boolean): Component {
    // Fires on each render call, so repainting a cell reports the same element again.
    listener(value)
    return originalRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus)
  }
}
