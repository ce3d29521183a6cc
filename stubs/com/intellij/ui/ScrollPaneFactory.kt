// Stand-in for the host platform: com.intellij.ui.ScrollPaneFactory.
package com.intellij.ui

import java.awt.Component
import javax.swing.BorderFactory
import javax.swing.JScrollPane

object ScrollPaneFactory {
  /**
   * Plain JScrollPane here; the platform makes a JBScrollPane.
   */
  @JvmStatic @JvmOverloads fun createScrollPane(view: Component?, withoutBorder: Boolean = false): JScrollPane =
    JScrollPane(view).apply { if (withoutBorder) border = BorderFactory.createEmptyBorder() }
}
