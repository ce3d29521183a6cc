/*
 * Searches a Swing component tree depth-first for the first enabled, focusable input control, such
 * as a text field, check box, table, tree or list.
 */
package com.jetbrains.rd.ui.bindable

import com.intellij.ui.EditorTextField
import com.intellij.ui.table.JBTable
import com.intellij.ui.treeStructure.Tree
import com.intellij.ui.treeStructure.treetable.TreeTable
import javax.swing.JCheckBox
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JRadioButton
import javax.swing.JTextField

fun JComponent?.findFirstFocusableControl(): JComponent? = when {
  // A null, disabled or unfocusable component ends the search of its whole subtree.
  this == null -> null
  !isEnabled -> null
  !isFocusable -> null
  this is JTextField -> this
  // Yields the editor's focus target, not the wrapper.
  this is EditorTextField -> this.focusTarget
  this is JCheckBox -> this
  this is JRadioButton -> this
  this is JComboBox<*> -> this
  this is TreeTable -> this
  this is JBTable -> this
  this is Tree -> this
  this is JList<*> -> this
  // Depth-first search through the child components
  else -> this.components.filterIsInstance<JComponent>().firstNotNullOfOrNull { it.findFirstFocusableControl() }
}
