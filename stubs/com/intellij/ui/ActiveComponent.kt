// Stand-in for the host platform: com.intellij.ui.
package com.intellij.ui

import javax.swing.JComponent

/** A component that a popup's title shows, which the popup makes active or inactive with its window. */
interface ActiveComponent {
  fun setActive(active: Boolean)
  fun getComponent(): JComponent

  /** Wraps a component that does nothing on activation. */
  open class Adapter : ActiveComponent {
    override fun setActive(active: Boolean) {}
    override fun getComponent(): JComponent = javax.swing.JPanel()
  }
}
