// Stand-in for the host platform: com.intellij.ide.IdeEventQueue.
package com.intellij.ide

import java.awt.AWTEvent
import java.awt.EventQueue
import java.awt.Toolkit

/** The IDE's event queue, pushed onto the system's: it dispatches each event to the component it comes from. */
class IdeEventQueue private constructor() : EventQueue() {
  public override fun dispatchEvent(event: AWTEvent) = super.dispatchEvent(event)

  /** Dispatches the events waiting in the queue; only the event dispatch thread may. */
  fun flushQueue() {
    if (isDispatchThread()) while (peekEvent() != null) dispatchEvent(nextEvent)
  }

  companion object {
    private val instance = IdeEventQueue().also { Toolkit.getDefaultToolkit().systemEventQueue.push(it) }
    @JvmStatic fun getInstance(): IdeEventQueue = instance
  }
}
