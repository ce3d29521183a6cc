/*
 * Caches one view per control for cell drawing: the first request makes the view under the cache's
 * lifetime, and later requests return that same view, ignoring the component and settings they
 * pass.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.utils

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeControlWithEditableText
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import javax.swing.JComponent

/** The views of the controls drawn in cells, made once each. */
class RdRendererCache(private val project: Project) {
  /**
   * Keyed by the control alone, so one view serves both showing and editing.
   */
  private val views = HashMap<BeControl, JComponent>()
  private val lifetime = LifetimeDefinition()

  fun resetCounter() {}

  fun getComponent(control: BeControl, component: JComponent?, settings: RdCellSettings): JComponent =
    views.getOrPut(control) { getView(control, lifetime, project) }

  fun isEditable(control: BeControl): Boolean = control is BeControlWithEditableText
}
