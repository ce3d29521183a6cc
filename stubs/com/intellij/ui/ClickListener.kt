// Stand-in for the host platform: com.intellij.ui.ClickListener (its synthetic click event).
package com.intellij.ui

import java.awt.Component
import java.awt.event.MouseEvent

abstract class ClickListener {
  /** A click that code makes, not the user. */
  class SyntheticClickEvent(source: Component, time: Long, modifiers: Int, x: Int, y: Int, clickCount: Int, popupTrigger: Boolean, button: Int) :
    MouseEvent(source, MOUSE_CLICKED, time, modifiers, x, y, clickCount, popupTrigger, button)
}
