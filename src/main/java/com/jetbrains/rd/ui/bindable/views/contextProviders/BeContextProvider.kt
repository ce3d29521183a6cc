package com.jetbrains.rd.ui.bindable.views.contextProviders

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ex.WindowManagerEx
import com.intellij.ui.awt.RelativePoint
import com.jetbrains.rd.ide.model.BePopupPositionComponentContext
import java.awt.Component
import java.awt.Container
import java.awt.Dimension
import java.awt.Point

/** Finds where a model popup goes. */
object BeContextProvider {
  /** Just below the component that the context names, in the window that has the focus; null when there is none. */
  fun getPointFromContext(project: Project, context: BePopupPositionComponentContext, size: Dimension): RelativePoint? {
    val window = WindowManagerEx.getInstanceEx().mostRecentFocusedWindow ?: return null
    val component = find(window, context.componentId) ?: return null
    return RelativePoint(component, Point(0, component.height))
  }

  private fun find(root: Component, name: String): Component? =
    if (root.name == name) root else (root as? Container)?.components?.firstNotNullOfOrNull { find(it, name) }
}
