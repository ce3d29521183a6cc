// Stand-in for the host platform: com.intellij.openapi.wm.impl.customFrameDecorations.header.toolbar.
package com.intellij.openapi.wm.impl.customFrameDecorations.header.toolbar

import com.intellij.openapi.actionSystem.ActionButtonComponent
import java.awt.Color
import javax.swing.JComponent

/** The background of a component of the frame's header in a pop state: darker when pushed than when hovered. */
fun getHeaderBackgroundColor(component: JComponent, state: Int): Color =
  if (state == ActionButtonComponent.PUSHED) Color(0, 0, 0, 0x33) else Color(0, 0, 0, 0x1A)
