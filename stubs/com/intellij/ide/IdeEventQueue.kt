// Stand-in for the host platform: com.intellij.ide.IdeEventQueue.
package com.intellij.ide

import java.awt.AWTEvent
import java.awt.Component

/** The IDE's event queue; the stand-in dispatches an event to the component it comes from. */
class IdeEventQueue private constructor() {
  fun dispatchEvent(event: AWTEvent) {
    (event.source as? Component)?.dispatchEvent(event)
  }

  companion object {
    private val instance = IdeEventQueue()
    @JvmStatic fun getInstance(): IdeEventQueue = instance
  }
}
