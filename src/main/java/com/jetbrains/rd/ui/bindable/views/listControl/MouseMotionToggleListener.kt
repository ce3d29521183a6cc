/*
 * Turns a boolean signal into attaching the mouse motion listener to the component for the given
 * lifetime.
 */
package com.jetbrains.rd.ui.bindable.views.listControl

import com.jetbrains.rd.ui.addMouseMotionListener
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

class MouseMotionToggleListener(private val component: JComponent, private val lifetime: Lifetime) : (Boolean) -> Unit {
  override fun invoke(isOn: Boolean) {
    // False detaches nothing here; the listener stays until the lifetime ends.
    if (isOn) {
      component.addMouseMotionListener(lifetime, getMouseMotionListener(component))
    }
  }
}
