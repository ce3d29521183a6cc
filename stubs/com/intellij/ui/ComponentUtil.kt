// Stand-in for the host platform: com.intellij.ui.ComponentUtil.
package com.intellij.ui

import java.awt.Component
import java.awt.Window
import javax.swing.SwingUtilities

object ComponentUtil {
  @JvmStatic fun <T> getParentOfType(parentClass: Class<out T>, component: Component?): T? {
    var current = component
    while (current != null) {
      if (parentClass.isInstance(current)) return parentClass.cast(current)
      current = current.parent
    }
    return null
  }

  @JvmStatic fun getWindow(component: Component?): Window? =
    component as? Window ?: component?.let { SwingUtilities.getWindowAncestor(it) }
}
