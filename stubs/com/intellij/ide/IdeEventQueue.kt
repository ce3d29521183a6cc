// Stand-in for the host platform: com.intellij.ide.IdeEventQueue.
package com.intellij.ide

import java.awt.AWTEvent
import java.awt.Component
import java.awt.EventQueue
import java.awt.Toolkit

/** The IDE's event queue; the stand-in dispatches an event to the component it comes from. */
class IdeEventQueue private constructor() {
  fun dispatchEvent(event: AWTEvent) {
    (event.source as? Component)?.dispatchEvent(event)
  }

  /** On the event dispatch thread, dispatches the events already waiting, in a nested loop that ends after them. */
  fun flushQueue() {
    if (!EventQueue.isDispatchThread()) return
    val loop = Toolkit.getDefaultToolkit().systemEventQueue.createSecondaryLoop()
    EventQueue.invokeLater { loop.exit() }
    loop.enter()
  }

  companion object {
    private val instance = IdeEventQueue()
    @JvmStatic fun getInstance(): IdeEventQueue = instance
  }
}
