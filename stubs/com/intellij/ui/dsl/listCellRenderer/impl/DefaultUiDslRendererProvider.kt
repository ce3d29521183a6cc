// Stand-in for the host platform: com.intellij.ui.dsl.listCellRenderer.impl.DefaultUiDslRendererProvider.
package com.intellij.ui.dsl.listCellRenderer.impl

import com.intellij.ui.dsl.listCellRenderer.LcrRow
import com.intellij.ui.dsl.listCellRenderer.LcrRowImpl
import javax.swing.JLabel
import javax.swing.ListCellRenderer

/** Makes the renderers of list cells described by rows: a label of the row's texts. */
open class DefaultUiDslRendererProvider {
  open fun <T> getLcrRenderer(renderContent: (LcrRow<T>) -> Unit): ListCellRenderer<T> = ListCellRenderer { _, value, _, _, _ ->
    JLabel(LcrRowImpl(value).also(renderContent).texts.joinToString(" "))
  }
}
