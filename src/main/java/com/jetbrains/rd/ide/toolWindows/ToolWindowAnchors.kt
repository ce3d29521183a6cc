package com.jetbrains.rd.ide.toolWindows

import com.intellij.openapi.wm.ToolWindowAnchor
import com.jetbrains.ide.model.uiautomation.BePosition

/** The host's anchor for a tool window position of the model. */
fun BePosition.toIdeaAnchor(): ToolWindowAnchor = when (this) {
  BePosition.TOP -> ToolWindowAnchor.TOP
  BePosition.BOTTOM -> ToolWindowAnchor.BOTTOM
  BePosition.RIGHT -> ToolWindowAnchor.RIGHT
  BePosition.LEFT -> ToolWindowAnchor.LEFT
}
