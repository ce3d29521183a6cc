// Stand-in for the host platform: com.intellij.openapi.actionSystem.ex (button looks and action running).
package com.intellij.openapi.actionSystem.ex

import com.intellij.openapi.actionSystem.ActionButtonComponent
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import java.awt.Color
import java.awt.Graphics
import javax.swing.JComponent

/** How a toolbar button paints its background for its pop state. */
open class ActionButtonLook {
  open fun paintBackground(g: Graphics, component: JComponent) {
    val state = (component as? ActionButtonComponent)?.popState ?: ActionButtonComponent.NORMAL
    if (state == ActionButtonComponent.NORMAL) return
    g.color = if (state == ActionButtonComponent.PUSHED) Color(0, 0, 0, 0x33) else Color(0, 0, 0, 0x1A)
    g.fillRect(0, 0, component.width, component.height)
  }

  open fun updateUI() {}

  companion object {
    @JvmField val SYSTEM_LOOK: ActionButtonLook = ActionButtonLook()
  }
}

object ActionUtil {
  /** Updates the action for the event; tells whether it may be performed. */
  @JvmStatic fun lastUpdateAndCheckDumb(action: AnAction, event: AnActionEvent, visibilityMatters: Boolean): Boolean {
    action.update(event)
    return event.presentation.isEnabled && (!visibilityMatters || event.presentation.isVisible)
  }

  /** Performs the action through [performRunnable]. */
  @JvmStatic fun performDumbAwareWithCallbacks(action: AnAction, event: AnActionEvent, performRunnable: Runnable) = performRunnable.run()
}

/** An action that shows in a toolbar as a component of its own. */
interface CustomComponentAction {
  fun createCustomComponent(presentation: com.intellij.openapi.actionSystem.Presentation, place: String): JComponent

  companion object {
    @JvmField val COMPONENT_KEY: com.intellij.openapi.util.Key<JComponent> = com.intellij.openapi.util.Key.create("customComponent")
  }
}
