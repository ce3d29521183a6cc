// Stand-in for the host platform: com.intellij.ui.components.panels.
package com.intellij.ui.components.panels

import java.awt.LayoutManager
import javax.swing.JPanel

/** A panel that paints no background of its own. */
open class NonOpaquePanel(layout: LayoutManager) : JPanel(layout) {
  init {
    isOpaque = false
  }
}
