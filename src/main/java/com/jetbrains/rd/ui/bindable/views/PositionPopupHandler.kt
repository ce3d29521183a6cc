/*
 * Fires a popup listener's reaction with the point where a popup was requested, in the target's
 * coordinates whenever the source component is known.
 */
package com.jetbrains.rd.ui.bindable.views

import com.intellij.ui.PopupHandler
import com.jetbrains.ide.model.uiautomation.BeActionListener
import com.jetbrains.ide.model.uiautomation.BePopupListener
import com.jetbrains.ide.model.uiautomation.BePositionData
import java.awt.Component
import javax.swing.JComponent
import javax.swing.SwingUtilities

class PositionPopupHandler(private val target: JComponent, private val actionListener: BeActionListener) : PopupHandler() {
  override fun invokePopup(comp: Component?, x: Int, y: Int) {
    // Throws ClassCastException unless the listener is a BePopupListener.
    val currentReaction = actionListener as BePopupListener
    if (comp != null) {
      // Report the position relative to the target component
      val p = SwingUtilities.convertPoint(comp, x, y, target)
      currentReaction.reaction.fire(BePositionData(p.x, p.y))
    } else {
      // With no source component the raw x and y are sent unconverted.
      currentReaction.reaction.fire(BePositionData(x, y))
    }
  }
}
