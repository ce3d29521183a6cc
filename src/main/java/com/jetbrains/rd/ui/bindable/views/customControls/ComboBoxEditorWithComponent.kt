package com.jetbrains.rd.ui.bindable.views.customControls

import java.awt.Component
import java.awt.event.ActionListener
import javax.swing.ComboBoxEditor
import javax.swing.JComponent

// The editor which gets a component instead of a string item
//  to have possibility to "simulate" combo box items as any other (non text) Swing components
internal class ComboBoxEditorWithComponent(private val component: JComponent) : ComboBoxEditor {
  override fun getEditorComponent(): Component = component

  override fun setItem(anObject: Any?) {
  }

  override fun getItem(): Any {
    return FAKE_EDITOR_ITEM
  }

  override fun selectAll() {
  }

  override fun addActionListener(l: ActionListener?) {
  }

  override fun removeActionListener(l: ActionListener?) {
  }

  companion object {
    @Suppress("MemberVisibilityCanBePrivate")
    val FAKE_EDITOR_ITEM = Any()
  }
}
