// Stand-in for the host platform: com.intellij.openapi.wm.ex.
package com.intellij.openapi.wm.ex

import com.intellij.openapi.project.Project
import java.awt.Component
import java.awt.KeyboardFocusManager
import java.awt.Window

/** The host's windows: which has the focus, and which had it last. */
open class WindowManagerEx {
  open fun getFocusedComponent(project: Project?): Component? = KeyboardFocusManager.getCurrentKeyboardFocusManager().focusOwner
  open val mostRecentFocusedWindow: Window? get() = KeyboardFocusManager.getCurrentKeyboardFocusManager().activeWindow

  companion object {
    private val instance = WindowManagerEx()
    @JvmStatic fun getInstanceEx(): WindowManagerEx = instance
  }
}
