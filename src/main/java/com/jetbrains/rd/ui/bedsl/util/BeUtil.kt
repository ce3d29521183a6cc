package com.jetbrains.rd.ui.bedsl.util

import com.intellij.openapi.ui.popup.Balloon
import com.intellij.util.ui.JBUI
import com.jetbrains.ide.model.uiautomation.BePosition
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ide.model.UIElementId
import com.jetbrains.rd.ui.bedsl.extensions.children
import kotlin.math.roundToInt

object BeUtil {
  /** A size in the host's scaled pixels as the client's unscaled ones. */
  fun descale(value: Int): Int = (value / JBUI.scale(1f)).roundToInt()

  /** Where a balloon goes, as a client names it. */
  fun toBePosition(position: Balloon.Position?): BePosition? = when (position) {
    Balloon.Position.above -> BePosition.TOP
    Balloon.Position.below -> BePosition.BOTTOM
    Balloon.Position.atLeft -> BePosition.LEFT
    Balloon.Position.atRight -> BePosition.RIGHT
    null -> null
  }

  /** The ids of the controls from [root] down to [control], both included; empty when [control] is not under [root]. */
  fun getHierarchyId(control: BeControl, root: BeControl): List<UIElementId> {
    val isTarget = PathToChildPredicate(control)
    fun path(node: BeControl): List<BeControl>? =
      if (isTarget(node)) listOf(node) else node.children().firstNotNullOfOrNull { path(it) }?.let { listOf(node) + it }
    return path(root).orEmpty().map(PathToChildMapper)
  }
}
