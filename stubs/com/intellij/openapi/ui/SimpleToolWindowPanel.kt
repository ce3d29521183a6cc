// Stand-in for the host platform: com.intellij.openapi.ui.SimpleToolWindowPanel.
package com.intellij.openapi.ui

import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

/** A panel with a content and a toolbar, on the left when [vertical] or on top otherwise. */
open class SimpleToolWindowPanel(private val vertical: Boolean) : JPanel(BorderLayout()) {
  private var provideQuickActions = false

  fun setProvideQuickActions(provide: Boolean): SimpleToolWindowPanel = apply { provideQuickActions = provide }

  fun setContent(content: JComponent) = add(content, BorderLayout.CENTER)

  fun setToolbar(toolbar: JComponent?) {
    if (toolbar != null) add(toolbar, if (vertical) BorderLayout.WEST else BorderLayout.NORTH)
  }
}
