// Stand-in for the host platform: com.intellij.util.ui.components.BorderLayoutPanel.
package com.intellij.util.ui.components

import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * Only the top and center adders exist here; the platform class also has left, right and bottom
 * ones.
 */
open class BorderLayoutPanel : JPanel(BorderLayout()) {
  fun addToTop(component: JComponent): BorderLayoutPanel = apply { add(component, BorderLayout.NORTH) }
  fun addToCenter(component: JComponent): BorderLayoutPanel = apply { add(component, BorderLayout.CENTER) }
}
