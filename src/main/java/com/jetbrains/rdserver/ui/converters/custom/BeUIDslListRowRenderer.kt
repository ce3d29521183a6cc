package com.jetbrains.rdserver.ui.converters.custom

import com.intellij.ui.dsl.listCellRenderer.LcrRow
import com.intellij.ui.dsl.listCellRenderer.LcrRowImpl
import com.jetbrains.ide.model.uiautomation.BeLabel
import java.awt.Component
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.ListCellRenderer

/** Renders a list row for a client: a label whose client property holds the row's model for the client. */
class BeUIDslListRowRenderer<T>(private val renderContent: (LcrRow<T>) -> Unit) : ListCellRenderer<T> {
  override fun getListCellRendererComponent(list: JList<out T>?, value: T, index: Int, selected: Boolean, focused: Boolean): Component {
    val text = LcrRowImpl(value).also(renderContent).texts.joinToString(" ")
    return JLabel(text).apply { putClientProperty(BeLabel::class.java, BeLabel(text)) }
  }

  /** Its getters give the values that the ordinary path reads: no fallback, and the local test inverted. */
  object WhenMappings {
    fun isFallback(): Boolean = false
    fun isInverted(): Boolean = true
  }
}
